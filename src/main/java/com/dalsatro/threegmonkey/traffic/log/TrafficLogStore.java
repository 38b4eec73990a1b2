package com.dalsatro.threegmonkey.traffic.log;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.dalsatro.threegmonkey.traffic.TrafficLog;

import java.util.ArrayList;

/**
 * This class manages logging user's traffic data into SQLite database
 */
public class TrafficLogStore {
	// Name for table
	protected String tableName;

	// Object for accessing the underlying database
	private final TrafficDbHelper dbHelper;

	/**
	 * The subclass constructor sets tableName after this runs, so it must be set before any other
	 * method is called.
	 */
	protected TrafficLogStore(Context context) {
		dbHelper = new TrafficDbHelper(context);
	}

	/**
	 * Delete traffic logs in a range (>=startTime, <endTime)
	 * 
	 * @param startTime
	 *            Traffic log's timestamp should equal or after this time
	 * @param endTime
	 *            Traffic log's timestamp should be before this time
	 * @return number of traffic log row deleted, or -1 if an error occurred
	 */
	public final int deleteLogs(long startTime, long endTime) {
		int deletedRows = -1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String where = "timestamp >= ?  AND timestamp < ? ";
			String[] whereArgs = { String.valueOf(startTime),
					String.valueOf(endTime), };
			deletedRows = db.delete(tableName, where, whereArgs);
		} catch (SQLiteException e) {
		} finally {
			// The helper is closed after every call, so each operation reopens the database.
			dbHelper.close();
		}
		return deletedRows;
	}

	/**
	 * Insert traffic entry to SQLite database
	 * 
	 * @param trafficLog
	 *            to be inserted into database
	 * @return the row ID of the newly inserted row, or -1 if an error occurred
	 */
	public final long insertLog(TrafficLog trafficLog) {
		long newRowId = -1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("timestamp", trafficLog.timestamp);
			values.put("mobile_rx_bytes",
					trafficLog.mobileRx);
			values.put("mobile_tx_bytes",
					trafficLog.mobileTx);
			values.put("total_tx_bytes",
					trafficLog.totalRx);
			values.put("total_rx_bytes",
					trafficLog.totalTx);

			// Because traffic_id is INTEGER PRIMARY KEY, the returned row ID is also that row's
			// traffic_id.
			newRowId = db.insert(tableName, null, values);
		} catch (SQLiteException e) {
		} finally {
			dbHelper.close();
		}
		return newRowId;
	}

	/**
	 * Update the traffic log
	 * 
	 * @param trafficLog
	 *            to be updated
	 * @return number of rows affected, or -1 if an error occurred
	 */
	public final int updateLog(TrafficLog trafficLog) {
		int updateRows = -1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String where = "timestamp =?";
			String[] whereArgs = { String.valueOf(trafficLog.timestamp), };
			ContentValues values = new ContentValues();
			values.put("timestamp", trafficLog.timestamp);
			values.put("mobile_rx_bytes",
					trafficLog.mobileRx);
			values.put("mobile_tx_bytes",
					trafficLog.mobileTx);
			values.put("total_tx_bytes",
					trafficLog.totalRx);
			values.put("total_rx_bytes",
					trafficLog.totalTx);

			updateRows = db.update(tableName, values, where, whereArgs);
		} catch (SQLiteException e) {
		} finally {
			dbHelper.close();
		}

		return updateRows;
	}

	/**
	 * Query traffic log in a range (>startTime, <=endTime)<br/>
	 * If startTime and endTime are equal, means only query entry with specific
	 * timestamp <br/>
	 * 
	 * @param startTime
	 *            Traffic log's timestamp should after this time (not equal)
	 * @param endTime
	 *            Traffic log's timestamp should equal or before this time
	 * @return List of TrafficLog Entries or null if query fails
	 */
	public final ArrayList getLogs(long startTime, long endTime) {
		ArrayList<TrafficLog> list = new ArrayList<TrafficLog>();
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();

			String selection = "";
			String[] selectionArgs = null;
			// When startTime equals endTime, (t, t] would match nothing, so an exact match is used
			// instead.
			if (startTime == endTime) {
				// specific entry requested
				selection = "timestamp=?";
				selectionArgs = new String[] { String.valueOf(startTime), };
			} else {
				// Range requested
				selection = "timestamp > ?  AND timestamp <= ? ";
				selectionArgs = new String[] { String.valueOf(startTime),
						String.valueOf(endTime), };
			}
			// How you want the results sorted in the resulting Cursor
			String sortOrder = "timestamp";

			Cursor c = db.query(tableName, // The table to query
					null, // The columns to return
					selection, // The columns for the WHERE clause
					selectionArgs, // The values for the WHERE clause
					null, // don't group the rows
					null, // don't filter by row groups
					sortOrder // The sort order
					);
			// An empty result gives an empty list. Null is returned only after a SQLiteException.
			if (c.moveToFirst()) {
				// Column indexes are looked up once, before the row loop.
				int timeColumnIndex = c
						.getColumnIndex("timestamp");
				int mobileRxColumnIndex = c
						.getColumnIndex("mobile_rx_bytes");
				int mobileTxColumnIndex = c
						.getColumnIndex("mobile_tx_bytes");
				// The totals sit in swapped columns, as insertLog and updateLog write them.
				int totalRxColumnIndex = c
						.getColumnIndex("total_tx_bytes");
				int totalTxColumnIndex = c
						.getColumnIndex("total_rx_bytes");
				do {
					TrafficLog log = new TrafficLog();
					log.timestamp = c.getLong(timeColumnIndex);
					log.mobileRx = c.getLong(mobileRxColumnIndex);
					log.mobileTx = c.getLong(mobileTxColumnIndex);
					log.totalRx = c.getLong(totalRxColumnIndex);
					log.totalTx = c.getLong(totalTxColumnIndex);
					list.add(log);
				} while (c.moveToNext());
			}
			c.close();
		} catch (SQLiteException e) {
			list = null;
		} finally {
			dbHelper.close();
		}

		return list;
	}
}
