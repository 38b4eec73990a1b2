/*
 * Backs a list of daily TrafficLog rows where position 0 is today and each later position is one
 * day earlier. setData sets a mode and items and rereads the daily limit. getView picks mobile,
 * non-mobile or total bytes by mode, formats them with formatBytes and labels the date. In mode 0
 * it also colours the texts and draws a usage bar against the limit.
 */
package com.dalsatro.threegmonkey.traffic;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsatro.threegmonkey.R;
import com.dalsatro.threegmonkey.ThreegmonkeySettings;
import com.dalsatro.util.ProgressDrawables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

final class TrafficLogAdapter extends BaseAdapter implements ListAdapter {
	final TrafficLogActivity activity;
	LayoutInflater inflater;
	ArrayList items;
	int mode;
	long limit;
	int mainColor;
	int subColor;
	int backColor;

	public TrafficLogAdapter(TrafficLogActivity activity) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(activity.getApplicationContext());
		Resources res = activity.getResources();
		this.mainColor = res.getColor(R.color.graph_bar_main);
		this.subColor = res.getColor(R.color.graph_bar_sub);
		this.backColor = res.getColor(R.color.graph_bar_back);
	}

	/**
	 * Values from 1 GB up use GB, from 1 MB up use MB, and anything smaller uses KB, with the
	 * fraction truncated to two digits. For example, 1610612736 bytes gives 1 GB plus half a GB
	 * and prints "   1.50 GB", and 512 bytes prints "   0.50 KB".
	 */
	private static String formatBytes(long value) {
		int divider;
		String unit;
		if (value >= 1073741824L) {
			divider = 1073741824;
			unit = "GB";
		} else if (value >= 1048576L) {
			divider = 1048576;
			unit = "MB";
		} else {
			divider = 1024;
			unit = "KB";
		}
		return String.format("%4d.%02d %s", value / divider,
				(int) ((float) (value % divider) / (float) divider * 100.0f), unit);
	}
	
	/**
	 * The limit is reread on every call, so a changed daily limit shows up from the next setData.
	 */
	public final void setData(int mode, ArrayList items) {
		this.mode = mode;
		this.items = items;
		this.limit = ThreegmonkeySettings.getDailyLimit();
		notifyDataSetChanged();
	}

	public final int getCount() {
		return items != null ? items.size() : 0;
	}

	/**
	 * Positions at or past the end give null rather than throwing.
	 */
	public final Object getItem(int position) {
		return items != null && position < items.size() ? items.get(position) : null;
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		TrafficLogViewHolder holder = null;
		if (convertView == null) {
			// This uses the same row layout as the detail list, with a bar added in code as the
			// first child.
			convertView = inflater.inflate(R.layout.traffic_detail_list_item, null);
			holder = new TrafficLogViewHolder(this);
			holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
			holder.rxText = (TextView) convertView.findViewById(R.id.rx_text);
			holder.txText = (TextView) convertView.findViewById(R.id.tx_text);
			holder.totalText = (TextView) convertView.findViewById(R.id.total_text);

			ProgressBar bar = new ProgressBar(activity.getApplicationContext(), null, android.R.attr.progressBarStyleHorizontal);
			bar.setProgressDrawable(ProgressDrawables.createProgressDrawable(backColor, subColor, mainColor));
			bar.setIndeterminate(false);
			bar.setMax(100);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			((ViewGroup)convertView).addView(bar, 0, lp);
			holder.progressBar = bar;
			convertView.setTag(holder);
		} else {
			holder = (TrafficLogViewHolder) convertView.getTag();
		}
		
		TrafficLog item = (TrafficLog) getItem(position);
		long rx = 0;
		long tx = 0;
		// Only mode 0 changes the colour. The other modes keep normalColor, and unknown modes also
		// leave rx and tx at 0.
		int color = activity.normalColor;
		switch(mode) {
		case 0:
			tx = item.mobileTx;
			rx = item.mobileRx;
			color = activity.colorForUsage(rx + tx, limit);
			break;
		case 1:
			// Mode 1 shows non-mobile traffic as the total minus the mobile share. For example,
			// totalRx 500 and mobileRx 200 give rx 300.
			tx = item.totalTx - item.mobileTx;
			rx = item.totalRx - item.mobileRx;
			break;
		case 2:
			tx = item.totalTx;
			rx = item.totalRx;
			break;
		}
		
		long total =  rx + tx;
		String dateText;
		// The label comes from the position, not from the item's timestamp. Position 2 shows the
		// date two days before now in the week_format pattern.
		if (position == 0) {
			dateText = activity.getString(R.string.today);
		} else {
			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.DAY_OF_YEAR, -1 * position);
			String format = activity.getString(R.string.week_format);
			SimpleDateFormat df = new SimpleDateFormat(format);
			dateText = df.format(cal.getTime());
		}
		holder.dateText.setText(dateText);
		holder.rxText.setText(formatBytes(rx));
		holder.txText.setText(formatBytes(tx));
		holder.totalText.setText(formatBytes(total));

		// The bar appears only in mode 0 while the usage graph is on. Primary progress is rx and
		// secondary is rx plus tx, both in percent. For example, rx 30 MB and tx 10 MB against a
		// 100 MB limit give 30 and 40.
		if (mode == 0 && activity.usageGraphEnabled) {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBar.setProgress(Math.round((float) rx / (float) limit * 100));
			holder.progressBar.setSecondaryProgress(Math.round((float) total / (float) limit * 100));
		} else {
			holder.progressBar.setVisibility(View.INVISIBLE);
		}
		// The colour is set on every bind, so a recycled row never keeps the colour of a previous
		// row.
		holder.rxText.setTextColor(color);
		holder.txText.setTextColor(color);
		holder.totalText.setTextColor(color);
		
		return convertView;
	}

}
