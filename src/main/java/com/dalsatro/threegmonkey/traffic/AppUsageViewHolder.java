/*
 * Caches a usage row's icon, label and usage views, so getView can refill a recycled row without
 * looking them up again.
 */
package com.dalsatro.threegmonkey.traffic;

import android.widget.ImageView;
import android.widget.TextView;

final class AppUsageViewHolder {
	ImageView icon;
	TextView labelView;
	TextView usageView;
	final AppUsageAdapter adapter;
	
	AppUsageViewHolder(AppUsageAdapter adapter) {
		this.adapter = adapter;
	}
}
