package com.dalsatro.threegmonkey.view;

/**
 * A single callback that takes a page index.
 */
public interface PageChangeListener {

	void onPageChanged(int page);

}
