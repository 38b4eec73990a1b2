/*
 * Feeds an AbsListView one square image per DrawableItem in the base adapter's list, showing each
 * item's drawable unchanged.
 */
package com.dalsatro.threegmonkey.traffic;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import java.util.ArrayList;

public final class BarImageAdapter extends BaseTrafficAdapter {
  public BarImageAdapter(Context c, ArrayList imageList) {
    super(c, imageList);
  }

  @Override
  public final long getItemId(int position) {
    return 0;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    ImageView imageView;
    // A new view is sized itemSize by itemSize and centred without scaling up. Recycled views keep
    // those settings, so only the drawable is replaced below.
    if (convertView == null) {
      imageView = new ImageView(context);
      imageView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
      imageView.setAdjustViewBounds(false);
      imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    } else {
      imageView = (ImageView) convertView;
    }

    imageView.setImageDrawable(((DrawableItem) items.get(position)).drawable);
    return imageView;
  }
}
