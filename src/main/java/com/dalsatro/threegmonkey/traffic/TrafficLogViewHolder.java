package com.dalsatro.threegmonkey.traffic;

import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Caches one log row's date, receive, send and total texts and its progress bar, so getView can
 * reuse recycled rows.
 */
final class TrafficLogViewHolder {
	TextView dateText;
	TextView rxText;
	TextView txText;
	TextView totalText;
	ProgressBar progressBar;
	final TrafficLogAdapter adapter;
	
	TrafficLogViewHolder(TrafficLogAdapter adapter) {
		this.adapter = adapter;
	}
}
