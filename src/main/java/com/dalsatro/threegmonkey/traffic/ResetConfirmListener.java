/*
 * Positive-button handler for the reset confirmation: it restores both panels' schemes to the
 * default colors, frame 2 and progress 100, and then rebinds both previews so they show the
 * restored values. Nothing is written to preferences here; only the OK button of the configure
 * screen saves.
 */
package com.dalsatro.threegmonkey.traffic;

import android.content.DialogInterface;
import android.graphics.Color;

final class ResetConfirmListener implements DialogInterface.OnClickListener {
	final TrafficUsageConfigure owner;

	ResetConfirmListener(TrafficUsageConfigure owner) {
		super();
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {

		// Both schemes get the same defaults, matching the fallbacks in loadTopValues and
		// loadBottomValues.
		WidgetColorScheme[] values = { owner.topValues, owner.bottomValues };
		for (int i = 0; i < 2; i++) {
			WidgetColorScheme v = values[i];
			v.textSafe = TrafficUsageConfigure.SAFE_COLOR;
			v.textWarn = TrafficUsageConfigure.WARN_COLOR;
			v.textDanger = TrafficUsageConfigure.DANGER_COLOR;
			v.textOver = TrafficUsageConfigure.OVER_COLOR;

			v.parText = Color.WHITE;
			v.background = Color.BLACK;
			v.frame = 2;
			v.progress = 100;
		}

		// Rebinding is needed because the fields above were changed directly and the previews
		// would otherwise keep their old look.
		owner.monthlyPanel.bind(owner.topValues);
		owner.threeDaysPanel.bind(owner.bottomValues);
		dialog.dismiss();
	}
}
