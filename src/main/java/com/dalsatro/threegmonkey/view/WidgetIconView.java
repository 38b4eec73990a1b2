package com.dalsatro.threegmonkey.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.dalsatro.threegmonkey.R;
import com.dalsatro.threegmonkey.icon.IconConfig;
import com.dalsatro.util.BitmapUtils;

/**
 * A fixed 192 x 192 px icon: a rounded fill in the background colour, then the fill and line
 * bitmap layers tinted from the IconConfig.
 */
public class WidgetIconView extends View {

	public WidgetIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		clipPath = new Path();
		// 16 * 12 = 192 px square with a 12 px corner radius. The bounds below and onMeasure use
		// the same size, so change them together.
		final float h = 12f;
		final float w = 12f;
		final RectF rect = new RectF(0, 0, 16 * w, 16 * w);
		clipPath.addRoundRect(rect, h, h, Path.Direction.CCW);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bounds = new Rect(0, 0, 16 * (int) w, 16 * (int) w);
	}

	BitmapDrawable lineDrawable;
	BitmapDrawable fillDrawable;
	Path clipPath;
	Paint paint;

	IconConfig theme;
	Rect bounds;

	/**
	 * @return the theme
	 */
	public final IconConfig getTheme() {
		return theme;
	}

	/**
	 * Set the line color.
	 * 
	 * @param color
	 */
	public final void setLineColor(int color) {
		// Requires applyTheme first, because theme and lineDrawable are null before it. The colour
		// is written back into the IconConfig passed to applyTheme.
		theme.lineColor = color;
		lineDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Apply a theme to the view.
	 * 
	 * @param context
	 * @param theme
	 */
	public final void applyTheme(Context context, IconConfig theme) {

		this.theme = theme;
		paint.setColor(theme.backgroundColor);
		Resources resources = context.getResources();

		Bitmap line = null;
		Bitmap fill = null;
		// iconStyle 0, 1 and 2 select their own resource pairs; any other value uses the flat
		// pair.
		if (theme.iconStyle == 0) {
			line = BitmapFactory.decodeResource(resources,
					R.drawable.connect_monkey);
			fill = BitmapFactory.decodeResource(resources,
					R.drawable.connect_monkey_f);
		} else if (theme.iconStyle == 1) {
			line = BitmapFactory.decodeResource(resources,
					R.drawable.connect_cat);
			fill = BitmapFactory.decodeResource(resources,
					R.drawable.connect_cat_f);
		} else if (theme.iconStyle == 2) {
			line = BitmapFactory.decodeResource(resources,
					R.drawable.connect_droid);
			fill = BitmapFactory.decodeResource(resources,
					R.drawable.connect_droid_f);
		} else {
			line = BitmapFactory.decodeResource(resources,
					R.drawable.connect_flat);
			fill = BitmapFactory.decodeResource(resources,
					R.drawable.threeg_flat_f);
		}

		line = BitmapUtils.scaleToFit(line);
		fill = BitmapUtils.scaleToFit(fill);

		lineDrawable = new BitmapDrawable(resources, line);
		fillDrawable = new BitmapDrawable(resources, fill);

		// Both layers share the 192 px bounds, so they overlap exactly.
		lineDrawable.setBounds(bounds);
		fillDrawable.setBounds(bounds);

		// The setters write the same values back into theme and set the tint filters.
		setLineColor(theme.lineColor);
		setFillColor(theme.fillColor);
		setIconBackgroundColor(theme.backgroundColor);

	}

	/**
	 * Set the fill color
	 * 
	 * @param color
	 */
	public final void setFillColor(int color) {
		// Requires applyTheme first, because theme and fillDrawable are null before it.
		theme.fillColor = color;
		fillDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
	}

	/**
	 * Set the background color.
	 * 
	 * @param color
	 */
	public final void setIconBackgroundColor(int color) {
		theme.backgroundColor = color;
		paint.setColor(color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Fill the background
		canvas.drawPath(this.clipPath, paint);

		// Now draw the icons
		fillDrawable.draw(canvas);
		lineDrawable.draw(canvas);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always 192 x 192 px, whatever the measure specs ask for.
		setMeasuredDimension(16 * 12, 16 * 12);
	}

}
