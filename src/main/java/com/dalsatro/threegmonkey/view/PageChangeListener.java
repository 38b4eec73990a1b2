package com.dalsatro.threegmonkey.view;

/**
 * A single callback that takes the colour the picker now shows.
 */
public interface PageChangeListener {

	void onColorChanged(int color);

}
