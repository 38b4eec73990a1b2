/*
 * Spinner listener that switches which part of the icon the color picker edits: it maps the
 * position through targetValues into selectedTarget and moves the picker to that part's current
 * color in the preview. Editing therefore continues from what is shown, not from saved settings;
 * any target other than 1 or 2 uses the background color.
 */
package com.dalsatro.threegmonkey;

import android.view.View;
import android.widget.AdapterView;

import com.dalsatro.threegmonkey.icon.IconConfig;

final class TargetSpinnerListener implements AdapterView.OnItemSelectedListener {
    final IconColorDialog owner;

    TargetSpinnerListener(IconColorDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(final AdapterView parent,
            View view, int position, long id) {
        owner.selectedTarget = owner.targetValues[position];

        IconConfig theme = owner.iconView.getTheme();
        int color;
        if (owner.selectedTarget == 1) {
            color = theme.lineColor;
        } else if (owner.selectedTarget == 2) {
            color = theme.fillColor;
        } else {
            color = theme.backgroundColor;
        }
        owner.colorPicker.setColor(color);
        owner.colorPicker.invalidate();
    }


    @Override
    public final void onNothingSelected(AdapterView parent) {
        // Do nothing.
    }
}
