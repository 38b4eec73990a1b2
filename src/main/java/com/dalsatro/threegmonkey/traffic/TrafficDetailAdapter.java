/*
 * Backs a list of TrafficLog rows shown newest first. The constructor fixes a mode and a byte
 * limit: the monthly_limit setting for mode 0, the daily limit for mode 1, and 0 otherwise.
 * getView fills the date and totals through the detail activity's helpers. Outside mode 2 it also
 * colours the texts by their share of the limit and sets a usage bar that is built in code.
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

import com.dalsatro.threegmonkey.AppInstance;
import com.dalsatro.threegmonkey.R;
import com.dalsatro.threegmonkey.ThreegmonkeySettings;
import com.dalsatro.util.ProgressDrawables;

import java.util.ArrayList;
import java.util.Map;

public final class TrafficDetailAdapter extends BaseAdapter implements ListAdapter {

	final TrafficLogDetailActivity activity;
	ArrayList items;
	LayoutInflater inflater;
	int mode;
	/**
	 * This stays 0 for mode 2, and getView divides by limit only when mode is not 2.
	 */
	long limit = 0;
	int mainColor;
	int subColor;
	int backColor;
	
	public TrafficDetailAdapter(TrafficLogDetailActivity activity, int mode, ArrayList items) {
		this.activity = activity;
		this.mode = mode;
		this.items = items;
		this.inflater = LayoutInflater.from(activity.getApplicationContext());
		if (mode == 0) {
			AppInstance instance = AppInstance.getInstance();
			Map settings = instance.settings;
			limit = ((Long) settings.get("monthly_limit")).longValue();
		} else if (mode == 1) {
			limit = ThreegmonkeySettings.getDailyLimit();
		}
		Resources res = activity.getResources();
		mainColor = res.getColor(R.color.graph_bar_main);
		subColor = res.getColor(R.color.graph_bar_sub);
		backColor = res.getColor(R.color.graph_bar_back);
	}

	public final int getCount() {
		return items != null ? items.size() : 0;
	}

	// Items are listed in reverse order, newest first
	public final Object getItem(int position) {
		int last = items.size() - 1;
		// The index is reversed. With 5 items, position 0 reads index 4 and position 4 reads index
		// 0.
		return items != null && position <= last ? items.get(last - position) : null;
	}

	public final long getItemId(int position) {
		return 0;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		DetailViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.traffic_detail_list_item, null);
			holder = new DetailViewHolder(this);
			holder.dateText = (TextView) convertView.findViewById(R.id.date_text);
			holder.rxText = (TextView) convertView.findViewById(R.id.rx_text);
			holder.txText = (TextView) convertView.findViewById(R.id.tx_text);
			holder.totalText = (TextView) convertView.findViewById(R.id.total_text);
			
			// The bar is made in code and inserted as the first child, so it is drawn before the
			// texts. Its maximum of 100 makes the progress values percentages.
			ProgressBar bar = new ProgressBar(activity.getApplicationContext(), null, android.R.attr.progressBarStyleHorizontal);
			bar.setProgressDrawable(ProgressDrawables.createProgressDrawable(backColor, subColor, mainColor));
			bar.setIndeterminate(false);
			bar.setMax(100);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			((ViewGroup)convertView).addView(bar, 0, lp);
			holder.progressBar = bar;
			convertView.setTag(holder);
		} else {
			holder = (DetailViewHolder) convertView.getTag();
		}
		// getItem's reversal applies here, so the top row shows the newest log.
		TrafficLog tl = (TrafficLog) getItem(position);
		String date = TrafficLogDetailActivity.formatDateLabel(activity, tl.timestamp, mode);
		holder.dateText.setText(date);
		
		TrafficLogDetailActivity.showTotals(tl, this.activity.selectedTab, holder.rxText, holder.txText, holder.totalText);

		// Mode 2 rows skip the colour and bar updates entirely.
		if (mode != 2) {
            long tx = tl.mobileTx;
            long rx = tl.mobileRx;
			long total = tx + rx;
			
			// Tabs other than 0 keep normalColor. Tab 0 picks a colour from the share of the limit
			// used.
			int color = activity.normalColor;
			if (activity.selectedTab == 0) {
				float limitRatio = (float) total / (float) limit;
			    // Each bound is inclusive. For example, a total of 60 MB against a 100 MB limit
			    // gives 0.6, which falls in the warning band. 50 MB is still safe, and anything
			    // over 100 MB is over the limit.
			    if (limitRatio <= 0.5f) {
				color = activity.safeColor;
			    } else if (limitRatio <= 0.75f) {
				color = activity.warningColor;
			    } else if (limitRatio <= 1.0f) {
				color = activity.dangerColor;
			    } else {
				color = activity.overLimitColor;
			    }
			}
			holder.rxText.setTextColor(color);
			holder.txText.setTextColor(color);
			holder.totalText.setTextColor(color);

			if ((this.activity.selectedTab == 0) && activity.usageGraphEnabled) {
				holder.progressBar.setVisibility(View.VISIBLE);
				// Primary progress is the rx share and secondary is the rx plus tx share, both
				// rounded to a percentage. For example, rx 30 MB and total 50 MB against a 200 MB
				// limit give 15 and 25. A share above the limit goes past 100, and ProgressBar
				// clamps it to the maximum.
				holder.progressBar.setProgress(Math.round((float)tl.mobileRx / (float) this.limit * 100));
				holder.progressBar.setSecondaryProgress(Math.round((float)total / (float) this.limit * 100));
			} else {
				holder.progressBar.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}
	
}
