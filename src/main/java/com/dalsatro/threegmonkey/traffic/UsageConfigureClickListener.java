package com.dalsatro.threegmonkey.traffic;

import android.content.DialogInterface;

final class UsageConfigureClickListener implements DialogInterface.OnClickListener {

	final TrafficUsageConfigure configure;

	UsageConfigureClickListener(TrafficUsageConfigure configure) {
		this.configure = configure;
	}

	/**
	 * selected is the chosen list index and must lie within ALPHA_STEPS. Its usage level is
	 * selected before the dialog closes.
	 */
	public final void onClick(DialogInterface arg0, int selected) {
		int level = TrafficUsageConfigure.ALPHA_STEPS[selected];
		configure.selectUsageLevel(level);
		arg0.dismiss();
		
	}

}
