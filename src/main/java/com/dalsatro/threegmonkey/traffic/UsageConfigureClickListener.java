package com.dalsatro.threegmonkey.traffic;

import android.content.DialogInterface;

final class UsageConfigureClickListener implements DialogInterface.OnClickListener {

	final TrafficUsageConfigure configure;

	UsageConfigureClickListener(TrafficUsageConfigure configure) {
		this.configure = configure;
	}

	/**
	 * selected is the chosen list index and must lie within USAGE_LEVELS. Its usage level is
	 * selected before the dialog closes.
	 */
	public final void onClick(DialogInterface dialog, int selected) {
		int level = TrafficUsageConfigure.USAGE_LEVELS[selected];
		configure.selectUsageLevel(level);
		dialog.dismiss();
		
	}

}
