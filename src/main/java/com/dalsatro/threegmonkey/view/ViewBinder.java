package com.dalsatro.threegmonkey.view;

import android.view.View;

/**
 * ViewPreference calls this after its default view binding.
 */
public interface ViewBinder {

	/**
	 * Handles on bind view for this preference.
	 * 
	 * @param view
	 */
	void onBindView(View view);

}
