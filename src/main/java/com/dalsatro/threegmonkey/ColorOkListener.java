/*
 * Click handler for the OK button of IconColorDialog that either stores the previewed icon colors
 * or hands over to another dialog, depending on the shared checkState of the settings activity.
 */
package com.dalsatro.threegmonkey;

import android.view.View;

import com.dalsatro.threegmonkey.icon.IconConfig;

final class ColorOkListener implements View.OnClickListener {
    final IconColorDialog owner;

    ColorOkListener(IconColorDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View button) {
        // Only state 1 saves; states 0 and 2 close this dialog and show dialog id 2 instead.
        if (owner.settings.checkState == 1) {
            // Colors come from the preview icon, which onColorChanged has been painting, not from
            // the saved settings.
            IconConfig theme = owner.iconView.getTheme();
            owner.settings.saveSetting("icon_line_color", theme.lineColor);
            owner.settings.saveSetting("icon_fill_color", theme.fillColor);
            owner.settings.saveSetting("icon_background_color", theme.backgroundColor);
            // After the four values are stored, the settings object itself is run on a new thread
            // before the dialog closes.
            owner.settings.saveSetting("color_setting_done", true);

            (new Thread(owner.settings)).start();
            owner.dismiss();
        } else {
            owner.dismiss();
            owner.settings.showDialog(2);
        }
    }
}
