/*
 * Takes a snapshot of the device-wide mobile and total byte counters, stamped with the current
 * time, as a TrafficLog.
 */
package com.dalsatro.threegmonkey.traffic;

import android.net.TrafficStats;

public final class TrafficStatsReader {

	public static TrafficLog getCurrentStats() {
		TrafficLog tl = new TrafficLog();
		tl.timestamp = System.currentTimeMillis();
		tl.mobileRx = TrafficStats.getMobileRxBytes();
		tl.mobileTx = TrafficStats.getMobileTxBytes();

		tl.totalRx = TrafficStats.getTotalRxBytes();
		tl.totalTx = TrafficStats.getTotalTxBytes();

		// TrafficStats reports an unsupported counter as a negative value. Each field is raised to
		// 0, so sums and differences of these counters never start from a negative value.
		if (tl.mobileRx < 0) {
			tl.mobileRx = 0;
		}
		if (tl.mobileTx < 0) {
			tl.mobileTx = 0;
		}
		if (tl.totalRx < 0) {
			tl.totalRx = 0;
		}
		if (tl.totalTx < 0) {
			tl.totalTx = 0;
		}

		return tl;
	}
}
