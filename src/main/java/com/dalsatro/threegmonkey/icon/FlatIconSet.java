/*
 * Loads the flat artwork with the shared density-scaled decodeOptions. All three states share one
 * overlay, threeg_flat_f, so only the line art differs between states. WidgetRenderer also gives
 * this style the smaller corner radius.
 */
package com.dalsatro.threegmonkey.icon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.dalsatro.threegmonkey.R;

public final class FlatIconSet extends IconSet {
  public FlatIconSet(Context context) {
    super(context);
    Resources resources = context.getResources();
    offIcon = BitmapFactory.decodeResource(resources, R.drawable.off_flat, decodeOptions);
    connectIcon = BitmapFactory.decodeResource(resources, R.drawable.connect_flat, decodeOptions);
    disconnectIcon = BitmapFactory
        .decodeResource(resources, R.drawable.disconnect_flat, decodeOptions);
    offResId = R.drawable.threeg_flat_f;
    connectResId = R.drawable.threeg_flat_f;
    disconnectResId = R.drawable.threeg_flat_f;
  }
}
