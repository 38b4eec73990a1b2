/*
 * Holds the context, the item list and the cell size shared by the image adapters, and answers
 * count and item lookups from that list.
 */
package com.dalsatro.threegmonkey.traffic;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseTrafficAdapter extends BaseAdapter {

  Context context;

  ArrayList items;

  int itemSize = 80;

  public BaseTrafficAdapter(Context c, ArrayList imageList) {
    context = c;
    items = imageList;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    // Positions at or past the end give null instead of throwing.
    if (items != null && position < items.size()) {
      return items.get(position);
    } else {
      return null;
    }
  }
}
