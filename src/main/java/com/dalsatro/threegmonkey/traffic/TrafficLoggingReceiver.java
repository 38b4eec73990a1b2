/*
 * Forwards broadcasts to TrafficLoggingService. A clock or time-zone change asks it to restart the
 * logger when the "stats_check_type" setting is nonzero. An hourly-log alarm whose "logKind" is 0
 * asks it to write a log, carrying the alarm's extras along.
 */
package com.dalsatro.threegmonkey.traffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalsatro.threegmonkey.AppInstance;

public class TrafficLoggingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals(Intent.ACTION_TIME_CHANGED) || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {

            boolean isStatsCheckByType = ((Integer) AppInstance.getInstance().settings.get("stats_check_type")).intValue() != 0;

            if (isStatsCheckByType) {
                Intent startIntent = new Intent();
                startIntent.setAction("com.dalsatro.threegmonkey.intent.ACTION_RESTART_LOGGER").setPackage(context.getPackageName());
                context.startService(startIntent);
            }

        } else if (action.equals("com.dalsatro.threegmonkey.intent.ACTION_HOURLY_LOG")) {
            
            // An absent extra also reads as 0, so the plain alarm intent built by
            // TrafficLoggingService.getHourlyLogIntent leads to a write.
            int logKind = intent.getIntExtra("logKind", 0);

            if (logKind == 0) {

                Intent startIntent = new Intent();
                startIntent.setAction("com.dalsatro.threegmonkey.intent.ACTION_WRITE_LOG").setPackage(context.getPackageName());
                // The alarm's extras are copied onto the service intent unchanged.
                startIntent.putExtras(intent);
                context.startService(startIntent);
            }
        }
    }
    
}
