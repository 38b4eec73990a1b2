package com.dalsatro.threegmonkey;

import android.view.View;

import com.dalsatro.threegmonkey.icon.IconConfig;

/**
 * Saves only when checkState is 1. In any other state it closes and shows dialog 2 instead.
 */
final class ColorOkListener implements View.OnClickListener {
    final IconColorDialog owner;

    ColorOkListener(IconColorDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View button) {
        if (owner.settings.checkState == 1) {
            IconConfig theme = owner.iconView.getTheme();
            // Key-to-field mapping: bottomLayer goes to icon_line_color, topLayer to
            // icon_fill_color, fillColor to icon_background_color.
            owner.settings.saveSetting("icon_line_color", theme.bottomLayer);
            owner.settings.saveSetting("icon_fill_color", theme.topLayer);
            owner.settings.saveSetting("icon_background_color", theme.fillColor);
            // The settings runnable is then started on a new thread before the dialog closes.
            owner.settings.saveSetting("color_setting_done", true);

            (new Thread(owner.settings)).start();
            owner.dismiss();
        } else {
            owner.dismiss();
            owner.settings.showDialog(2);
        }
    }
}
