package com.dalsatro.threegmonkey.view;

/**
 * HorizontalTabScrollView calls onPageSettled twice per snap and onDragStarted on every drag move.
 */
public interface PageScrollListener {

	/**
	 * Called when snapping to a page starts and when it has settled.
	 */
	void onPageSettled(int page);

	/**
	 * Called when a drag happens.
	 */
	void onDragStarted(int page);

}
