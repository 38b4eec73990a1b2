/*
 * Feeds a list view with one row per app. setItems swaps in a list of AppUsageEntry objects and
 * asks the list to redraw. getView inflates a row, or reuses a recycled one with the views cached
 * in its holder, then fills in the icon, the label and a byte count scaled to B, KB or MB.
 */
package com.dalsatro.threegmonkey.traffic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalsatro.threegmonkey.R;

import java.util.ArrayList;

final class AppUsageAdapter extends BaseAdapter implements ListAdapter {
	ArrayList items;
	final TrafficTripmeterActivity activity;
	LayoutInflater inflater;

	AppUsageAdapter(TrafficTripmeterActivity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity.getApplicationContext());
	}

	public final void setItems(ArrayList items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public final int getCount() {
		// A null list counts as empty, so the list shows no rows before setItems is called.
		return items != null ? items.size() : 0;
	}

	public final Object getItem(int position) {
		// Positions at or past the end give null rather than throwing.
		return items != null && position < items.size() ? items.get(position) : null;
	}

	public final long getItemId(int position) {
		// Every row reports id 0, so rows can't be told apart by id.
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		AppUsageViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_usage_list_item, null);
			holder = new AppUsageViewHolder(this);
			holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
			holder.labelView = (TextView) convertView.findViewById(R.id.app_label);
			holder.usageView = (TextView) convertView.findViewById(R.id.app_usage);
			convertView.setTag(holder);
		} else {
			holder = (AppUsageViewHolder) convertView.getTag();
		}
		// This reads items directly, so it relies on the list asking only for positions below
		// getCount.
		AppUsageEntry entry = (AppUsageEntry) items.get(position);
		holder.icon.setImageDrawable(entry.icon);
		holder.labelView.setText(entry.label);
		String unit;
		int divider;
		long usageBytes = entry.usageBytes;
		// The unit is picked by size, and the fraction is truncated to two digits. For example,
		// 1572864 bytes gives 1 MB with remainder 524288, which is 0.5 of a MB and prints as "
		// 1.50 MB". Below 1024 the divider is 1, so the fraction is always ".00".
		if (usageBytes >= 1048576L) {
			divider = 1048576;
			unit = "MB";
		} else if (usageBytes >= 1024L) {
			divider = 1024;
			unit = "KB";
		} else {
			divider = 1;
			unit = " B";
		}
		holder.usageView.setText(String.format("%5d.%02d %s", usageBytes / divider,
				(int) ((float) (usageBytes % divider) / (float) divider * 100.0f), unit));
		return convertView;
	}
}
