/*
 * Widget provider that forwards widget lifecycle events to the app's service as package-limited
 * intents. Each update request becomes the update-widget action, and removal of the last widget
 * becomes the stop action.
 */
package com.dalsatro.threegmonkey;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * ウィジットの操作としては、アイコンが変化/押した時のクリックイベントが主になる
 */
public class ThreegmonkeyProvider extends AppWidgetProvider {
	
	/**
	 * Nothing is done for each removed widget. The service is only stopped in onDisabled.
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}

	// 最後のウィジットが削除された場合に呼び出される
	@Override
	public void onDisabled(Context context) {
		// サービスを停止する
		Intent stopIntent = new Intent("com.dalsatro.threegmonkey.intent.ACTION_STOP_SERVICE").setPackage(context.getPackageName());
		context.startService(stopIntent);
	}

	/* AppWidgetの更新時に呼び出される。ウィジットの更新をサービスに指示する。 */
	@Override
	public void onUpdate(final Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent updateService = new Intent("com.dalsatro.threegmonkey.intent.ACTION_UPDATE_WIDGET").setPackage(context.getPackageName());
		context.startService(updateService);
	}
	
}
