/*
 * On each mobile data activity callback, reapplies the logging service's log state, runs its
 * mobile-data-disabled notice and refreshes the widgets, in that order. The direction value is
 * ignored.
 */
package com.dalsatro.threegmonkey.traffic;

import android.telephony.PhoneStateListener;

final class DataActivityListener extends PhoneStateListener {
	final TrafficLoggingService service;

	DataActivityListener(TrafficLoggingService service) {
		this.service = service;
	}

	public final void onDataActivity(int direction) {
		TrafficLoggingService.applyLogState();
		TrafficLoggingService.notifyMobileDataDisabled(service.getApplicationContext());
		TrafficLoggingService.updateWidgets(service.getApplicationContext());
	    }
}
