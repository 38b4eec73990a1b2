/*
 * Home-screen widget provider for the traffic-usage widget. When the first instance is enabled it
 * checks the pay state: unpaid users get a toast and the settings screen opened on its market
 * view, and paid users with logging off get a warning toast. Every update request is handed to a
 * service started by action name.
 */
package com.dalsatro.threegmonkey.traffic;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.dalsatro.threegmonkey.AppInstance;
import com.dalsatro.threegmonkey.PayStateChecker;
import com.dalsatro.threegmonkey.R;
import com.dalsatro.threegmonkey.ThreegmonkeySettings;
import com.dalsatro.util.ToastHelper;

public class TrafficUsageProvider extends AppWidgetProvider {

	@Override
	public void onEnabled(Context context) {
		int payState = PayStateChecker.getPayState(context);
		if (payState != 1) {
			ToastHelper.makeToast(context, R.string.msg_locked_widget, 1).show();
			Intent intent = new Intent(context, ThreegmonkeySettings.class);
			intent.putExtra("showMarket", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// NEW_TASK is required because the provider's context is not an activity.
			context.startActivity(intent);
		} else if (!AppInstance.isStatsCheckByType()) {
			ToastHelper.makeToast(context, R.string.logging_off_message, 1).show();
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// The widget ids are not forwarded; only the action reaches the service, and setPackage
		// keeps the intent within this app.
		context.startService(new Intent("com.dalsatro.threegmonkey.intent.ACTION_UPDATE_INFO_WIDGET").setPackage(context.getPackageName()));
	}

}
