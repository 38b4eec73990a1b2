/*
 * Loads the droid artwork. The three state bitmaps are decoded with the shared decodeOptions,
 * which super(context) has just scaled for screen density. The matching overlay ids are recorded
 * for WidgetRenderer to tint with the fill color.
 */
package com.dalsatro.threegmonkey.icon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.dalsatro.threegmonkey.R;

public final class DroidIconSet extends IconSet {
  public DroidIconSet(Context context) {
    super(context);
    Resources resources = context.getResources();
    offIcon = BitmapFactory.decodeResource(resources, R.drawable.off_droid, decodeOptions);
    connectIcon = BitmapFactory.decodeResource(resources, R.drawable.connect_droid, decodeOptions);
    disconnectIcon = BitmapFactory
        .decodeResource(resources, R.drawable.disconnect_droid, decodeOptions);
    offResId = R.drawable.off_droid_f;
    connectResId = R.drawable.connect_droid_f;
    disconnectResId = R.drawable.disconnect_droid_f;
  }
}
