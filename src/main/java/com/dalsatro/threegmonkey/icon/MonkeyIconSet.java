/*
 * Loads the monkey artwork, style 0 in WidgetRenderer.createIconSet. The decodes must follow
 * super(context), which sets the density-based inSampleSize on the shared decodeOptions. The
 * overlay ids are decoded later by WidgetRenderer and tinted with the fill color.
 */
package com.dalsatro.threegmonkey.icon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.dalsatro.threegmonkey.R;

public final class MonkeyIconSet extends IconSet {

  public MonkeyIconSet(Context context) {
    super(context);
    final Resources resources = context.getResources();

    this.offIcon = BitmapFactory.decodeResource(resources, R.drawable.off_monkey, decodeOptions);
    this.connectIcon = BitmapFactory.decodeResource(resources, R.drawable.connect_monkey,
        decodeOptions);
    this.disconnectIcon = BitmapFactory.decodeResource(resources, R.drawable.disconnect_monkey,
        decodeOptions);

    this.offResId = R.drawable.off_monkey_f;
    this.connectResId = R.drawable.connect_monkey_f;
    this.disconnectResId = R.drawable.disconnect_monkey_f;

  }
}
