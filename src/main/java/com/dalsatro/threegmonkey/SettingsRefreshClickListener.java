/*
 * Dialog button handler that dismisses its dialog and then calls
 * ThreegmonkeySettings.removeSelectedLogs with the settings activity.
 */
package com.dalsatro.threegmonkey;

import android.content.DialogInterface;

final class SettingsRefreshClickListener implements DialogInterface.OnClickListener {

    final ThreegmonkeySettings settings;

    SettingsRefreshClickListener(ThreegmonkeySettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ThreegmonkeySettings.removeSelectedLogs(settings);
    }
}
