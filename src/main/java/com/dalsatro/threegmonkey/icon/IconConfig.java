/*
 * Carries the style number and three colors that WidgetRenderer.render uses.
 */
package com.dalsatro.threegmonkey.icon;

public final class IconConfig {
  public int iconStyle;

  public int lineColor;

  public int fillColor;

  public int backgroundColor;
}
