/*
 * Base for the icon sets: three state bitmaps and three overlay resource ids, filled by subclass
 * constructors. decodeOptions is one static object that every constructor rewrites, so the most
 * recent construction sets the scale for every later decode.
 */
package com.dalsatro.threegmonkey.icon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public abstract class IconSet {

  public static BitmapFactory.Options decodeOptions = null;

  public Bitmap offIcon;

  public Bitmap connectIcon;

  public Bitmap disconnectIcon;

  public int offResId;

  public int connectResId;

  public int disconnectResId;

  static {
    decodeOptions = new BitmapFactory.Options();
    decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
    decodeOptions.inSampleSize = 2;
  }

  public IconSet(Context context) {
    Resources resources = context.getResources();
    int densityDpi = resources.getDisplayMetrics().densityDpi;
    // At xhdpi density or above, images decode at full size; below it, inSampleSize 2 halves the
    // width and height.
    if (densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
      decodeOptions.inSampleSize = 1;
    } else {
      decodeOptions.inSampleSize = 2;
    }
  }
}
