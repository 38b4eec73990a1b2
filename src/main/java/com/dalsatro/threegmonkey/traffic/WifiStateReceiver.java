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
		// 4 is WifiManager.WIFI_STATE_UNKNOWN, so missing extras never match the disabling state.
		int currentState = intent.getIntExtra("wifi_state", 4);
		int prevState = intent.getIntExtra("previous_wifi_state", 4);

		// Only the disabling transition acts; all other wifi states are ignored.
		if (WifiManager.WIFI_STATE_DISABLING == currentState) {
			service.applyLogState();
		}
	}
}
