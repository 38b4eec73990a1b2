/*
 * Keeps the EULA accept button enabled exactly while the check box is ticked, so accepting needs
 * an explicit tick.
 */
package com.dalsatro.threegmonkey.traffic;

import android.widget.CompoundButton;

final class EulaCheckListener implements CompoundButton.OnCheckedChangeListener {

	final EulaDialog dialog;

	EulaCheckListener(EulaDialog dialog) {
		this.dialog = dialog;
	}

	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		dialog.acceptButton.setEnabled(isChecked);
	}
}
