/*
 * A preference that, each time its row view is bound, runs the standard binding and then passes
 * the bound view to the ViewBinder given through setViewBinder, letting callers adjust the view
 * without subclassing.
 */
package com.dalsatro.threegmonkey.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

public class ViewPreference extends Preference {

	public ViewPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ViewPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewPreference(Context context) {
		super(context);
	}

	/**
	 * The binder.
	 */
	private ViewBinder viewBinder;

	/**
	 * Allows a view binder to be linked to the view.
	 * 
	 * @param binder
	 */
	public final void setViewBinder(ViewBinder binder) {
		viewBinder = binder;
	}

	@Override
	protected void onBindView(View view) {
		// The default binding runs first, so the binder's changes come after it and are not
		// overwritten.
		super.onBindView(view);
		// With no binder set, only the default binding happens.
		if (viewBinder != null) {
			viewBinder.onBindView(view);
		}
	}

}
