/*
 * Shows each bar style as a progress preview. Every item's drawable is treated as a layered
 * progress drawable, and the level of its clip layer sets how much of the bar is filled before the
 * image is shown.
 */
package com.dalsatro.threegmonkey.traffic;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.ArrayList;

public final class ProgressImageAdapter extends BaseTrafficAdapter {
  public ProgressImageAdapter(Context c, ArrayList imageList) {
    super(c, imageList);
  }

  @Override
  public final long getItemId(int position) {
    return 0;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    ImageView imageView;
    if (convertView == null) {
      imageView = new ImageView(context);
      // The width follows itemSize, while the height is fixed at 50.
      imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, 50));
      imageView.setAdjustViewBounds(false);
      imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    } else {
      imageView = (ImageView) convertView;
    }
    DrawableItem item = ((DrawableItem) items.get(position));
    // The item's drawable must be a LayerDrawable whose layer at index 2 is a ClipDrawable, or
    // these casts throw ClassCastException. The level is set on the item's own drawable, so it
    // stays set there.
    LayerDrawable layerDrawable = (LayerDrawable) item.drawable;
    ClipDrawable top = (ClipDrawable) layerDrawable.getDrawable(2);
    // The three-colour gradient bar is shown full, the others half filled
    top.setLevel(item.styleId == 1000 ? 10000 : 5000);
    imageView.setImageDrawable(layerDrawable);
    return imageView;
  }
}
