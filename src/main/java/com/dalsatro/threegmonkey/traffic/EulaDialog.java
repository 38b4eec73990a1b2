/*
 * Shows a EULA dialog that can't be cancelled. Its accept button starts disabled and follows the
 * check box through EulaCheckListener. Accept stores the setting and closes the dialog. Decline
 * closes it and finishes ownerActivity, which the listeners reach through this dialog's fields.
 */
package com.dalsatro.threegmonkey.traffic;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.dalsatro.threegmonkey.R;

public final class EulaDialog extends Dialog {
	final TrafficLogActivity trafficLogActivity;
	Activity ownerActivity;
	CheckBox eulaCheckBox;
	View acceptButton;

	public EulaDialog(TrafficLogActivity activity, Activity ownerActivity) {
		super(ownerActivity, R.style.theme_light_dialog);
		this.trafficLogActivity = activity;
		this.ownerActivity = ownerActivity;
	}

	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.eula_dialog);
		// With cancelling off, the back key can't dismiss the dialog, so the user has to accept or
		// decline.
		setCancelable(false);
		setTitle(R.string.eula_dialog_title);
		acceptButton = findViewById(R.id.acceptButton);
		// The button starts disabled and the box unchecked together, because the check listener
		// only reacts to later changes.
		acceptButton.setEnabled(false);
		acceptButton.setOnClickListener(new AcceptClickListener(this));
		eulaCheckBox = (CheckBox) findViewById(R.id.eulaCheckBox);
		eulaCheckBox.setChecked(false);
		eulaCheckBox.setOnCheckedChangeListener(new EulaCheckListener(this));
		
		View declineButton = findViewById(R.id.dont_accept_button);
		declineButton.setOnClickListener(new DeclineClickListener(this));
	}

}
