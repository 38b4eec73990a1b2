/*
 * Orders AppUsageEntry objects by usageBytes, largest first, and treats equal counts as 0. A sort
 * using it puts the heaviest users at the top.
 */
package com.dalsatro.threegmonkey.traffic;

import java.util.Comparator;

final class AppUsageComparator implements Comparator {

	final TrafficTripmeterActivity activity;

	AppUsageComparator(TrafficTripmeterActivity activity) {
		this.activity = activity;
	}

	public final int compare(Object leftObj, Object rightObj) {
		AppUsageEntry left = (AppUsageEntry) leftObj;
		AppUsageEntry right = (AppUsageEntry) rightObj;
		return left.usageBytes > right.usageBytes ? -1 : left.usageBytes < right.usageBytes ? 1 : 0;
	}
}
