/*
 * Loads the cat artwork. The three state bitmaps are decoded with the shared IconSet decodeOptions
 * after super has set the sample size. The overlay resource ids are stored for WidgetRenderer to
 * decode and tint.
 */
package com.dalsatro.threegmonkey.icon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.dalsatro.threegmonkey.R;

public final class CatIconSet extends IconSet {
  public CatIconSet(Context context) {
    super(context);
    Resources resources = context.getResources();
    offIcon = BitmapFactory.decodeResource(resources, R.drawable.off_cat, decodeOptions);
    connectIcon = BitmapFactory.decodeResource(resources, R.drawable.connect_cat, decodeOptions);
    disconnectIcon = BitmapFactory.decodeResource(resources, R.drawable.disconnect_cat, decodeOptions);
    // These overlay ids are the second layer in WidgetRenderer.composeLayers, tinted with
    // fillColor.
    offResId = R.drawable.off_cat_f;
    connectResId = R.drawable.connect_cat_f;
    disconnectResId = R.drawable.disconnect_cat_f;
  }
}
