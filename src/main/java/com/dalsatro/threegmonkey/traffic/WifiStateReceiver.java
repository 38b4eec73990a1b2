/*
 * Reapplies the logging service's log state when a Wi-Fi state broadcast reports that Wi-Fi is
 * being turned off. Every other state is ignored.
 */
package com.dalsatro.threegmonkey.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

final class WifiStateReceiver extends BroadcastReceiver {

	final TrafficLoggingService service;

	WifiStateReceiver(TrafficLoggingService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Missing extras read as unknown, which never matches the disabling state.
		int currentState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
				WifiManager.WIFI_STATE_UNKNOWN);

		// It acts on the disabling step rather than on the later disabled state.
		if (WifiManager.WIFI_STATE_DISABLING == currentState) {
			service.applyLogState();
		}
	}
}
