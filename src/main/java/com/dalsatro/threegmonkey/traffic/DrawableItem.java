/*
 * Pairs a style id with the drawable WidgetColorScheme maps it to, through one factory for bar
 * styles and one for frame styles. The adapters read both fields directly.
 */
package com.dalsatro.threegmonkey.traffic;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class DrawableItem {
  int styleId;

  Drawable drawable;

  private DrawableItem(int styleId, Drawable drawable) {
    this.styleId = styleId;
    this.drawable = drawable;
  }

  public static DrawableItem createBarItem(Resources resources, int styleId) {
    int id = WidgetColorScheme.barDrawable(styleId);
    return new DrawableItem(styleId, resources.getDrawable(id));
  }

  public static DrawableItem createFrameItem(Resources resources, int styleId) {
    int id = WidgetColorScheme.frameDrawable(styleId);
    return new DrawableItem(styleId, resources.getDrawable(id));
  }
}
