/*
 * Opens the traffic.db SQLite file at schema version 1 and, when the file is first created, builds
 * the daily and hourly log tables with identical columns: an integer key, a timestamp and four
 * byte counters.
 */
package com.dalsatro.threegmonkey.traffic.log;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Class for creating database and table
 */
public final class TrafficDbHelper extends SQLiteOpenHelper {
	public TrafficDbHelper(Context context) {
		super(context, "traffic.db", null,
				1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(String.format("CREATE TABLE %s  ( traffic_id INTEGER PRIMARY KEY , timestamp INTEGER , mobile_tx_bytes INTEGER , mobile_rx_bytes INTEGER , total_tx_bytes INTEGER , total_rx_bytes INTEGER )",
				"daily_traffic_log_table"));
		db.execSQL(String.format("CREATE TABLE %s  ( traffic_id INTEGER PRIMARY KEY , timestamp INTEGER , mobile_tx_bytes INTEGER , mobile_rx_bytes INTEGER , total_tx_bytes INTEGER , total_rx_bytes INTEGER )",
				"hourly_traffic_log_table"));
	}

	/**
	 * Leaves existing tables untouched when the version number rises, so any schema change needs
	 * code here.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// currently not handling upgrade
	}
}
