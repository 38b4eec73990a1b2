/*
 * Builds an off-screen preview of the usage widget from its layout and keeps it in step with a
 * WidgetColorScheme. Each setter writes the chosen value into the shared scheme object and applies
 * it to the matching view, so the scheme describes what the preview shows. The constructor fills
 * in sample text, binds the given scheme, then sets 40% progress.
 */
package com.dalsatro.threegmonkey.traffic;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsatro.threegmonkey.R;

final class TrafficWidgetHolder {

  // Current properties
  int progress;

  int strokeWidth;

  int cornerRadius;

  WidgetColorScheme colors;

  final TrafficUsageConfigure configure;

  /**
   * Recreated on each setBarStyle call.
   */
  ProgressBar progressBar;

  // Widget parts
  View rootView;

  ViewGroup barLayout;

  TextView usageText;

  TextView parText;

  View frameLayout;

  ImageView backgroundImage;

  TrafficWidgetHolder(TrafficUsageConfigure configure, WidgetColorScheme scheme) {
    this.configure = configure;
    // Inflated with no parent, so the view is not attached anywhere.
    rootView = LayoutInflater.from(configure.getApplicationContext()).inflate(
        R.layout.info_widget_remote, null);

    barLayout = (ViewGroup) rootView.findViewById(R.id.bar_layout);
    usageText = (TextView) rootView.findViewById(R.id.usage_text);
    parText = (TextView) rootView.findViewById(R.id.par_text);
    frameLayout = rootView.findViewById(R.id.frame_layout);
    backgroundImage = (ImageView) rootView.findViewById(R.id.background_image);

    Resources resources = configure.getResources();
    strokeWidth = resources.getDimensionPixelSize(R.dimen.widget_back_stroke_width);
    cornerRadius = resources.getDimensionPixelSize(R.dimen.widget_back_corners);

    // Sample values for the preview
    usageText.setText("123.4MB");
    parText.setText(40 + "%");
    usageText.setTextColor(Color.GREEN);
    bind(scheme);
    setProgress(40);

  }

  /**
   * Swaps in a new horizontal ProgressBar that uses the style's drawable and the stored progress,
   * and records the style in the scheme. During construction, progress is still 0 here until
   * setProgress(40) runs.
   */
  void setBarStyle(int style) {
    colors.progress = style;
    LayerDrawable drawable = (LayerDrawable) configure.getResources().getDrawable(
        WidgetColorScheme.barDrawable(style));
    barLayout.removeAllViews();
    progressBar = new ProgressBar(configure.getApplicationContext(), null,
        android.R.attr.progressBarStyleHorizontal);
    progressBar.setProgressDrawable(drawable);
    progressBar.setProgress(progress);
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.height = configure.getResources().getDimensionPixelSize(R.dimen.progress_height);
    barLayout.addView(progressBar, params);
  }

  /**
   * target is a bit mask. 0x10 picks the usage text, where the lowest set bit of 1, 2, 4 and 8
   * picks the safe, warn, danger or over slot. 0x20 picks the percentage text and 0x80 the
   * background tint. Only the first matching branch runs, and a mask with none of these bits only
   * invalidates. All four text slots recolour the same TextView.
   */
  final void applyColor(int target, int color) {

    if ((target & 0x10) != 0) {// Colors for text

      if ((target & 1) != 0) {
        colors.textSafe = color;
        usageText.setTextColor(color);
      } else if ((target & 2) != 0) {
        colors.textWarn = color;
        usageText.setTextColor(color);
      } else if ((target & 4) != 0) {
        colors.textDanger = color;
        usageText.setTextColor(color);
      } else if ((target & 8) != 0) {
        colors.textOver = color;
        usageText.setTextColor(color);
      }

    } else if ((target & 0x20) != 0) {// Colors for parText

      colors.parText = color;
      parText.setTextColor(color);

    } else if ((target & 0x80) != 0) {// Colors for background

      colors.background = color;
      // SRC_ATOP tints the image's opaque pixels and leaves its transparent ones clear.
      backgroundImage.setColorFilter(colors.background, PorterDuff.Mode.SRC_ATOP);
    }

    rootView.invalidate();
  }

  /**
   * Works before any bar exists; the text is updated either way.
   */
  final void setProgress(int progress) {
    this.progress = progress;
    if (progressBar != null) {
      progressBar.setProgress(this.progress);
    }
    parText.setText(progress + "%");
  }

  final void setFrameStyle(int style) {
    colors.frame = style;
    frameLayout.setBackgroundDrawable(configure.getResources().getDrawable(
        WidgetColorScheme.frameDrawable(style)));
  }

  /**
   * colors is set first because applyColor and the style setters write into it. The passed scheme
   * object is kept and changed from then on.
   */
  public final void bind(WidgetColorScheme scheme) {
    colors = scheme;
    applyColor(4113, scheme.textSafe);
    // 4113 is 0x1011, the safe usage text. 4128 is 0x1020, which takes the 0x20 branch. 4224 is
    // 0x1080, which takes the background branch.
    applyColor(4128, scheme.parText);
    applyColor(4224, scheme.background);
    setFrameStyle(scheme.frame);
    setBarStyle(scheme.progress);
  }
}
