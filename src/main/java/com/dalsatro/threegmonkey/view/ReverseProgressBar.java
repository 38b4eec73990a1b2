/*
 * Draws a standard progress bar turned half a turn about its centre, so it fills from the opposite
 * end.
 */
package com.dalsatro.threegmonkey.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ReverseProgressBar extends ProgressBar {

	public ReverseProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ReverseProgressBar(Context context, AttributeSet attrs) {
		// The platform seek bar style serves as this view's default style attribute.
		this(context, attrs, android.R.attr.seekBarStyle);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		final float x = getWidth() / 2f;
		final float y = getHeight() / 2f;
		// Saving first lets restore undo the rotation, so later drawing on the shared canvas is
		// upright.
		canvas.save();
		canvas.rotate(180.0f, x, y);
		super.onDraw(canvas);
		canvas.restore();
	}

}
