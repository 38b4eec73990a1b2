/*
 * Builds widget icons for a chosen style. render creates the style's IconSet and sizes a rounded
 * background from the connect icon width. For each of the three states it composes the background,
 * the overlay tinted with fillColor and the line art tinted with lineColor, then saves the results
 * as PNGs under the names FileIconSet reads. clipPath, paint, buffer and iconSize are set by
 * render and read by composeLayers, so composeLayers only works after render has set them.
 */
package com.dalsatro.threegmonkey.icon;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.dalsatro.util.BitmapUtils;

public final class WidgetRenderer {

  private Path clipPath;

  private Paint paint;

  private Bitmap buffer;

  private int iconSize;

  private int cornerRadius;

  private Context context;

  public WidgetRenderer(Context context) {
    this.context = context;
  }

  /**
   * Paints bottom to top, so each later layer covers the earlier ones: the filled rounded
   * rectangle in backgroundColor, then the overlay, then the icon. Both images pass through the
   * shared buffer, so they must be iconSize square.
   */
  private Bitmap composeLayers(Bitmap icon, Bitmap overlay, IconConfig config) {
    Bitmap composed = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_4444);
    Canvas canvas = new Canvas(composed);

    canvas.drawPath(clipPath, paint);

    BitmapUtils.tintPixels(overlay, buffer, config.fillColor);
    canvas.drawBitmap(buffer, 0, 0, null);

    BitmapUtils.tintPixels(icon, buffer, config.lineColor);
    canvas.drawBitmap(buffer, 0, 0, null);

    return composed;
  }

  /**
   * Maps style 0 to monkey, 1 to cat, 2 to droid and 3 to flat; any other value gives null. render
   * therefore needs a style from 0 to 3, because it reads connectIcon from the result.
   */
  public static IconSet createIconSet(Context context, int iconStyle) {
    IconSet iconSet = null;
    if (iconStyle == 0) {
      iconSet = new MonkeyIconSet(context);
    } else if (iconStyle == 1) {
      iconSet = new CatIconSet(context);
    } else if (iconStyle == 2) {
      iconSet = new DroidIconSet(context);
    } else if (iconStyle == 3) {
      iconSet = new FlatIconSet(context);
    }
    return iconSet;
  }

  public final void render(IconConfig config) {
    Resources resources = context.getResources();

    IconSet iconSet = createIconSet(context, config.iconStyle);

    // The flat style gets gentler rounding, iconSize/16 instead of iconSize/10. For example, 72 px
    // gives a radius of 4 instead of 7 after truncation. The rectangle is inset 2 px on every
    // side.
    int radiusRatio = config.iconStyle == 3 ? 16 : 10;

    iconSize = iconSet.connectIcon.getWidth();
    cornerRadius = (int) ((float) iconSize / radiusRatio);

    clipPath = new Path();
    clipPath.addRoundRect(new RectF(2, 2, iconSize - 2, iconSize - 2), cornerRadius, cornerRadius,
        Path.Direction.CCW);

    paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(config.backgroundColor);

    // Sized to the icon in the ARGB_8888 decode config, and reused for all six tint passes.
    buffer = Bitmap.createBitmap(iconSize, iconSize, IconSet.decodeOptions.inPreferredConfig);

    iconSet.connectIcon = composeLayers(iconSet.connectIcon,
        BitmapFactory.decodeResource(resources, iconSet.connectResId, IconSet.decodeOptions),
        config);

    iconSet.disconnectIcon = composeLayers(iconSet.disconnectIcon,
        BitmapFactory.decodeResource(resources, iconSet.disconnectResId, IconSet.decodeOptions),
        config);

    iconSet.offIcon = composeLayers(iconSet.offIcon,
        BitmapFactory.decodeResource(resources, iconSet.offResId, IconSet.decodeOptions), config);

    // 画像の保存
    BitmapUtils.saveBitmapAsPng(context, iconSet.connectIcon, "mobileConnect");
    // These three names match the files FileIconSet decodes.
    BitmapUtils.saveBitmapAsPng(context, iconSet.disconnectIcon, "mobileDisconnect");
    BitmapUtils.saveBitmapAsPng(context, iconSet.offIcon, "mobileOff");
  }
}
