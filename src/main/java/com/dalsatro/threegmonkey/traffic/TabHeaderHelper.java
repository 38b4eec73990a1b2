package com.dalsatro.threegmonkey.traffic;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsatro.threegmonkey.R;

/**
 * Drives the three tab headers (monthly, daily, hourly). The chosen tab shows its text and the
 * other tabs show their image.
 */
final class TabHeaderHelper {
	
	final TrafficLogDetailActivity activity;
	ImageView[] headerImages;
	TextView[] headerTexts;
	
	private final int draggingTextColor;
	private final int settledTextColor;
	
	public TabHeaderHelper(TrafficLogDetailActivity logActivity) {
		this.activity = logActivity;
		// The first colour is the opaque blue below at half alpha (128 of 255). It applies to
		// every header while dragging is true.
		draggingTextColor = Color.argb(128, 0, 128, 255);
		settledTextColor = Color.rgb(0, 128, 255);
		
		headerTexts = new TextView[3];
		headerTexts[0] = (TextView) activity.findViewById(R.id.monthly_header_text);
		headerTexts[1] = (TextView) activity.findViewById(R.id.daily_header_text);
		headerTexts[2] = (TextView) activity.findViewById(R.id.hourly_header_text);

		headerImages = new ImageView[3];
		headerImages[0] = (ImageView) activity.findViewById(R.id.monthly_header_image);
		headerImages[1] = (ImageView) activity.findViewById(R.id.daily_header_image);
		headerImages[2] = (ImageView) activity.findViewById(R.id.hourly_header_image);

		// Starts on tab 0 at full opacity.
		setSelectedTab(0, false);
	}
	
	/**
	 * pos is a tab index from 0 to 2, and any other value shows every image. dragging dims all
	 * headers to half alpha; otherwise they are fully opaque.
	 */
	public final void setSelectedTab(int pos, boolean dragging) {
		int count = headerTexts.length;
		for (int i = 0; i < count; i++) {
			if (i == pos) {
				headerTexts[i].setVisibility(View.VISIBLE);
				headerImages[i].setVisibility(View.GONE);
			} else {
				headerTexts[i].setVisibility(View.GONE);
				headerImages[i].setVisibility(View.VISIBLE);
			}
			if (dragging) {
				headerTexts[i].setTextColor(draggingTextColor);
				headerImages[i].setAlpha(128);				
			} else {
				headerTexts[i].setTextColor(settledTextColor);
				headerImages[i].setAlpha(255);				
			}
		}
	}
}
