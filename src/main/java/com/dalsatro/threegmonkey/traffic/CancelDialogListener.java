/*
 * Negative-button handler for the reset confirmation dialog in TrafficUsageConfigure; it cancels
 * the dialog and leaves every color as it was.
 */
package com.dalsatro.threegmonkey.traffic;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
	final TrafficUsageConfigure owner;

	CancelDialogListener(TrafficUsageConfigure owner) {
		super();
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
