package com.dalsatro.threegmonkey.traffic;

import android.content.DialogInterface;

final class UsageConfigureClickListener implements DialogInterface.OnClickListener {

	final TrafficUsageConfigure configure;

	UsageConfigureClickListener(TrafficUsageConfigure configure) {
		this.configure = configure;
	}

	/**
	 * selected is the chosen list index and must lie within ALPHA_STEPS. Its alpha is applied
	 * before the dialog closes.
	 */
	public final void onClick(DialogInterface arg0, int selected) {
		int alpha = TrafficUsageConfigure.ALPHA_STEPS[selected];
		configure.applyAlpha(alpha);
		arg0.dismiss();
		
	}

}
