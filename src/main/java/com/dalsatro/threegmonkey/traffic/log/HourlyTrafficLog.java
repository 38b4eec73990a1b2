package com.dalsatro.threegmonkey.traffic.log;

import android.content.Context;

/**
 * Class for hourly traffic log storage table
 */
public final class HourlyTrafficLog extends TrafficLogStore {
	public HourlyTrafficLog(Context context) {
		// The table name must match one created in TrafficDbHelper.onCreate.
		super(context);
		tableName = "hourly_traffic_log_table";
	}

}
