/*
 * Handles a tap on the EULA dialog's accept button. It stores the acceptEula setting as true and
 * then dismisses the dialog.
 */
package com.dalsatro.threegmonkey.traffic;

import android.view.View;

import com.dalsatro.threegmonkey.ThreegmonkeySettings;

final class AcceptClickListener implements View.OnClickListener {

	final EulaDialog dialog;

	AcceptClickListener(EulaDialog dialog) {
		this.dialog = dialog;
	}
	
	public final void onClick(View v) {
		ThreegmonkeySettings.saveSetting(dialog.ownerActivity.getApplicationContext(), "acceptEula", true);
		dialog.dismiss();
	}

}
