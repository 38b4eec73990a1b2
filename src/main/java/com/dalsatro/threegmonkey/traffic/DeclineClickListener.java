/*
 * Handles the EULA dialog's decline button: it dismisses the dialog and then finishes the activity
 * that owns it.
 */
package com.dalsatro.threegmonkey.traffic;

import android.view.View;

final class DeclineClickListener implements View.OnClickListener {

	final EulaDialog dialog;

	DeclineClickListener(EulaDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		dialog.ownerActivity.finish();
	}
}
