/*
 * Caches one detail row's date, receive, send and total texts and its progress bar, so recycled
 * rows skip the view lookups.
 */
package com.dalsatro.threegmonkey.traffic;

import android.widget.ProgressBar;
import android.widget.TextView;

final class DetailViewHolder {
	TextView dateText;
	TextView rxText;
	TextView txText;
	TextView totalText;
	ProgressBar progressBar;
	final TrafficDetailAdapter adapter;
	
	DetailViewHolder(TrafficDetailAdapter adapter) {
		this.adapter = adapter;
	}
}
