/*
 * Reacts to screen on and screen off broadcasts for the logging service. On screen off it
 * reapplies the log state, runs the mobile-data-disabled notice and, if auto_off_when_screen_off
 * is set, turns mobile data off. On screen on it turns data back on only when both
 * auto_off_when_screen_off and auto_on_when_screen_on are set. Both settings are cast straight to
 * Boolean, so they must be present.
 */
package com.dalsatro.threegmonkey.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalsatro.threegmonkey.AppInstance;

final class ScreenStateReceiver extends BroadcastReceiver {
	final TrafficLoggingService service;

	ScreenStateReceiver(TrafficLoggingService service) {
		this.service = service;
	}

	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action.equals(Intent.ACTION_SCREEN_OFF)) {
	            service.applyLogState();
	            service.notifyMobileDataDisabled(context);
	            if (((Boolean) AppInstance.getInstance().settings.get("auto_off_when_screen_off")).booleanValue()) {
	                service.disableMobileDataIfEnabled(context);
		    }
		} else if (action.equals(Intent.ACTION_SCREEN_ON) && 
			(((Boolean) AppInstance.getInstance().settings.get("auto_off_when_screen_off")).booleanValue() && 
			 ((Boolean) AppInstance.getInstance().settings.get("auto_on_when_screen_on")).booleanValue())) {
			service.enableMobileData(context);
		    }
	    }
}
