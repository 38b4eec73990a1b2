/*
 * Holds the colours and style ids of one widget look and maps style ids to drawable resources. The
 * text, percentage and background fields hold ARGB colours, while frame and progress hold style
 * ids resolved by frameDrawable and barDrawable. The holder and DrawableItem call these static
 * mappings, and toString prints every field as a hex colour.
 */
package com.dalsatro.threegmonkey.traffic;

import android.graphics.Color;

import com.dalsatro.threegmonkey.R;

public final class WidgetColorScheme {

  /**
   * textSafe through textOver are usage text colours, chosen by bits 1, 2, 4 and 8 of an
   * applyColor mask.
   */
  int textSafe;

  int textWarn;

  int textDanger;

  int textOver;

  int parText;

  int background;

  /**
   * A frame style id, passed to frameDrawable.
   */
  int frame;

  /**
   * A bar style id, passed to barDrawable; 1000 is the style ProgressImageAdapter draws full.
   */
  int progress;

  /**
   * Ids 2 to 16 each pick a rectangle drawable. Any other id, 1 included, falls back to
   * rect_black_trans.
   */
  public static int frameDrawable(int styleId) {
    int id = R.drawable.rect_black_trans;
    switch (styleId) {
      case 2:
        id = R.drawable.rect_white_trans;
        break;
      case 3:
        id = R.drawable.rect_glay_trans;
        break;
      case 4:
        id = R.drawable.rect_red_trans;
        break;
      case 5:
        id = R.drawable.rect_green_trans;
        break;
      case 6:
        id = R.drawable.rect_blue_trans;
        break;
      case 7:
        id = R.drawable.rect_cyan_trans;
        break;
      case 8:
        id = R.drawable.rect_magenta_trans;
        break;
      case 9:
        id = R.drawable.rect_yellow_trans;
        break;
      case 10:
        id = R.drawable.rect_purple_trans;
        break;
      case 11:
        id = R.drawable.rect_orange_trans;
        break;
      case 12:
        id = R.drawable.rect_dkgreen_trans;
        break;
      case 13:
        id = R.drawable.rect_pink_trans;
        break;
      case 14:
        id = R.drawable.rect_dkblue_trans;
        break;
      case 15:
        id = R.drawable.rect_dkred_trans;
        break;
      case 16:
        id = R.drawable.rect_ltblue_trans;
        break;
    }
    return id;
  }

  /**
   * Ids 1 to 12 pick a single-colour bar, 102 and 104 to 112 a gradient bar, and 1000 its own
   * drawable. Any other id, 0, 101 and 103 included, falls back to the platform's
   * progress_horizontal.
   */
  public static int barDrawable(int styleId) {
    int id = android.R.drawable.progress_horizontal;
    switch (styleId) {
      case 1:
        id = R.drawable.bar_monoblack_trans;
        break;
      case 2:
        id = R.drawable.bar_monowhite_trans;
        break;
      case 3:
        id = R.drawable.bar_monogray_trans;
        break;
      case 4:
        id = R.drawable.bar_monored_trans;
        break;
      case 5:
        id = R.drawable.bar_monogreen_trans;
        break;
      case 6:
        id = R.drawable.bar_monoblue_trans;
        break;
      case 7:
        id = R.drawable.bar_monomagenta_trans;
        break;
      case 8:
        id = R.drawable.bar_monoyellow_trans;
        break;
      case 9:
        id = R.drawable.bar_monocyan_trans;
        break;
      case 10:
        id = R.drawable.bar_monoorange_trans;
        break;
      case 11:
        id = R.drawable.bar_monodkgreen_trans;
        break;
      case 12:
        id = R.drawable.bar_monopurple_trans;
        break;
      case 102:
        id = R.drawable.bar_gradwhite_gradgray;
        break;
      case 104:
        id = R.drawable.bar_gradred_gradgray;
        break;
      case 105:
        id = R.drawable.bar_gradgreen_gradgray;
        break;
      case 106:
        id = R.drawable.bar_gradblue_gradgray;
        break;
      case 107:
        id = R.drawable.bar_gradmagenta_gradgray;
        break;
      case 108:
        id = R.drawable.bar_gradyellow_gradgray;
        break;
      case 109:
        id = R.drawable.bar_gradcyan_gradgray;
        break;
      case 110:
        id = R.drawable.bar_gradorange_gradgray;
        break;
      case 111:
        id = R.drawable.bar_graddkgreen_gradgray;
        break;
      case 112:
        id = R.drawable.bar_gradpurple_gradgray;
        break;
      case 1000:
        id = R.drawable.bar_gradgyr_trans;
        break;
    }
    return id;
  }

  /**
   * Writes alpha, red, green and blue as two lowercase hex digits each, so opaque red gives
   * #ffff0000.
   */
  private static String formatColor(int color) {
    return String.format("#%02x%02x%02x%02x", Color.alpha(color), Color.red(color),
        Color.green(color), Color.blue(color));
  }

  @Override
  public final String toString() {
    String text = "";
    text += "textSafe:" + formatColor(textSafe) + "\n";
    text += "textWarn:" + formatColor(textWarn) + "\n";
    text += "textDanger:" + formatColor(textDanger) + "\n";
    text += "textOver:" + formatColor(textOver) + "\n";
    text += "parText:" + formatColor(parText) + "\n";
    text += "background:" + formatColor(background) + "\n";
    text += "frame:" + formatColor(frame) + "\n";
    text += "progress:" + formatColor(progress) + "\n";
    return text;

  }
}
