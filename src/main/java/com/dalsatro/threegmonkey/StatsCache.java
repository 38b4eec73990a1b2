/*
 * Keeps traffic totals for a monthly window and a three-day window, plus a TrafficLog that
 * accumulates across runs and is stored in the private file statsCache. Each addTraffic call gives
 * the log the previous and current snapshots and gets back the delta; both counters grow by it,
 * then the log is saved. The constructor takes a first snapshot and restores the log from disk,
 * falling back to an empty one on any read failure.
 */
package com.dalsatro.threegmonkey;

import android.content.Context;

import com.dalsatro.threegmonkey.traffic.TrafficLog;
import com.dalsatro.threegmonkey.traffic.TrafficStatsReader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class StatsCache {
	final AppInstance app;
	long threeDaysBytes;
	long monthlyBytes;
	
	TrafficLog stats;
	
	TrafficLog lastStats;
	
	StatsCache(AppInstance app) {
		this.app = app;
		
		// This baseline snapshot is where the first delta is measured from.
		lastStats = TrafficStatsReader.getCurrentStats();
		
		ObjectInputStream is = null;
		
		try{
			is = new ObjectInputStream(this.app.openFileInput("statsCache"));
			stats = (TrafficLog) (is.readObject());
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {}
			}
		}
		
		if (stats == null) {
			stats = new TrafficLog();
		}
	}

	static void addTraffic(StatsCache cache, TrafficLog current) {
		long delta = cache.stats.accumulateDelta(cache.lastStats, current);
		// lastStats must advance on every call, or the next delta would count the same traffic
		// again.
		cache.lastStats = current;
		cache.monthlyBytes += delta;
		cache.threeDaysBytes = delta + cache.threeDaysBytes;
		cache.saveStats();
	}

	final void sumTrafficBuildUpData(TrafficLog current) {
		addTraffic(this, current);
	}

	final void getTrafficInformationInTheLocalTerminal() {
		addTraffic(this, TrafficStatsReader.getCurrentStats());
	}

	/**
	 * Zeroes both counters and the stored log. lastStats is kept, so later deltas still start from
	 * the latest snapshot.
	 */
	static void clearUsage(StatsCache cache) {
		cache.monthlyBytes = 0L;
		cache.threeDaysBytes = 0L;
		cache.resetStats();
	}
	
	final void saveStats() {
		ObjectOutputStream os = null;
		
		try {
			os = new ObjectOutputStream(app.openFileOutput("statsCache", Context.MODE_PRIVATE));
			os.writeObject(stats);
			os.close();
			os = null;
		} catch(Exception ex) {
			ex.printStackTrace();
			if (os != null) {
				try {
					os.close();
				} catch(IOException ioe) {}
				os = null;
			}
		}
	}
	
	final void resetStats() {
		stats.mobileRx = 0;
		stats.mobileTx = 0;
		stats.totalRx = 0;
		stats.totalTx = 0;
		saveStats();
	}

	public final long getMonthlyBytes() {
		return monthlyBytes;
	}
	
	public final long getThreeDaysBytes() {
		return threeDaysBytes;
	}
}
