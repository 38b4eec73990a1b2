/*
 * Builds the layered drawable for a horizontal progress bar from three base colors, turning each
 * into a three-stop gradient that runs from top to bottom.
 */
package com.dalsatro.util;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

public final class ProgressDrawables {

    public static LayerDrawable createProgressDrawable(int baseValues,
            int primaryValue, int secondaryValue) {
        // Brightness factors for the three gradient stops: full value, then 60 percent, then 80
        // percent of the base color's value.
        final float[] lvlalpha = { 1.0f, 0.6f, 0.8f };
        final int[] inner = shadeColors(lvlalpha, baseValues);
        final int[] secInner = shadeColors(lvlalpha, secondaryValue);
        final int[] priInner = shadeColors(lvlalpha, primaryValue);

        final GradientDrawable backDR = new GradientDrawable(
                Orientation.TOP_BOTTOM, inner);
        // Places the middle, darkest stop a quarter of the way down instead of at the halfway
        // point.
        backDR.setGradientCenter(0f, 0.25f);
        backDR.setCornerRadius(1f);
        final GradientDrawable progressDR = new GradientDrawable(
                Orientation.TOP_BOTTOM, priInner);
        progressDR.setGradientCenter(0f, 0.25f);
        progressDR.setCornerRadius(1f);
        final GradientDrawable secondaryProgressDR = new GradientDrawable(
                Orientation.TOP_BOTTOM, secInner);
        secondaryProgressDR.setGradientCenter(0f, 0.25f);
        secondaryProgressDR.setCornerRadius(1f);

        // Left-anchored horizontal clips show a share of the bar's width that follows the drawable
        // level, which ProgressBar sets from its progress values.
        final ClipDrawable secProgress = new ClipDrawable(secondaryProgressDR,
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        final ClipDrawable priProgress = new ClipDrawable(progressDR,
                Gravity.LEFT, ClipDrawable.HORIZONTAL);
        final LayerDrawable progressDRs = new LayerDrawable(
                new Drawable[] { backDR, secProgress, priProgress });
        // ProgressBar finds its layers by these ids. The array order draws the background first,
        // then secondary progress, with primary progress on top.
        progressDRs.setId(0, android.R.id.background);
        progressDRs.setId(1, android.R.id.secondaryProgress);
        progressDRs.setId(2, android.R.id.progress);
        progressDRs.setBounds(new Rect(0, 0, 20, 20));
        return progressDRs;
    }

    /**
     * Keeps the color's hue, saturation and alpha and scales only its HSV value by each factor. A
     * color with value 1.0 and the factors 1.0, 0.6 and 0.8 gives values 1.0, 0.6 and 0.8.
     */
    private static int[] shadeColors(float[] shades, int startingColor) {
        final int[] retVals = new int[shades.length];
        final float[] startingHSV = new float[3];
        final float[] intermediateHSV = new float[3];
        Color.colorToHSV(startingColor, startingHSV);
        final int alpha = Color.alpha(startingColor);
        for (int i = 0; i < shades.length; i++) {
            intermediateHSV[0] = startingHSV[0];
            intermediateHSV[1] = startingHSV[1];
            intermediateHSV[2] = startingHSV[2] * shades[i];
            retVals[i] = Color.HSVToColor(alpha, intermediateHSV);
        }
        return retVals;
    }
}
