/*
 * Reacts to each connectivity broadcast in two steps. It reads the current traffic stats through
 * TrafficStatsReader, then sends the update-widget action to this app's service so the widget icon
 * is redrawn for the new network state.
 */
package com.dalsatro.threegmonkey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.dalsatro.threegmonkey.traffic.TrafficStatsReader;

/**
 * ネットワークの接続状態の変化を受けるレシーバー 
 */
public class ConnectStateReceiver extends BroadcastReceiver {
	/* (非 Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		final String networkInfo = "NetworkInfo:" + intent.getExtras().get(ConnectivityManager.EXTRA_NETWORK_INFO);
		TrafficStatsReader.getCurrentStats();

		context.startService(new Intent("com.dalsatro.threegmonkey.intent.ACTION_UPDATE_WIDGET").setPackage(context.getPackageName()));
	}
}
