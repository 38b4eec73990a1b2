package com.dalsatro.threegmonkey.traffic.log;

import android.content.Context;

/**
 * Class for daily traffic log storage table
 */
public final class DailyTrafficLog extends TrafficLogStore {
	public DailyTrafficLog(Context context) {
		// The table name must match one created in TrafficDbHelper.onCreate.
		super(context);
		tableName = "daily_traffic_log_table";
	}

}
