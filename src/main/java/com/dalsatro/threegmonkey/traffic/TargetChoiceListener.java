/*
 * Handles a pick from the target list: it stores the matching TARGET_FLAGS entry as the current
 * target, opens the follow-up dialog that target needs, labels the target button and reloads the
 * picker for that target.
 */
package com.dalsatro.threegmonkey.traffic;

import android.content.DialogInterface;

final class TargetChoiceListener implements DialogInterface.OnClickListener {
	final TrafficUsageConfigure owner;
	private final String[] labels;

	TargetChoiceListener(TrafficUsageConfigure owner, String[] labels) {
		super();
		this.owner = owner;
		this.labels = labels;
	}

	public final void onClick(DialogInterface dialog, int which) {

		owner.targetState = TrafficUsageConfigure.TARGET_FLAGS[which];
		dialog.dismiss();

		// Usage text first needs a level chosen (0x10), frame (0x40) and bar (0x100) targets open
		// their style grids, and percent text or background go straight to the color picker.
		if ((owner.targetState & 0x10) != 0) {

			owner.showDialog(TrafficUsageConfigure.USAGE_LEVEL_CHOICE);
		} else {
			if ((owner.targetState & 0x40) != 0)
				owner.showDialog(TrafficUsageConfigure.PER_FRAME_STYLE);
			else if ((owner.targetState & 0x100) != 0)
				owner.showDialog(TrafficUsageConfigure.PER_BAR_STYLE);
		}
		// labels and TARGET_FLAGS share the index which, so the list order must match the flag
		// order.
		owner.targetButton.setText(labels[which]);
		owner.applyState(owner.targetState);
	}
}
