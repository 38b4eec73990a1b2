/*
 * Holds one app's name, icon, display label and byte count for the usage list.
 */
package com.dalsatro.threegmonkey.traffic;

import android.graphics.drawable.Drawable;

final class AppUsageEntry {
	String appName;
	Drawable icon;
	CharSequence label;
	long usageBytes;
}
