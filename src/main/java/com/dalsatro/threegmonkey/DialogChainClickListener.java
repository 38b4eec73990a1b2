/*
 * Dialog button handler that cancels the dialog it belongs to and then asks the settings activity
 * to show dialog id 5, chaining one dialog to the next.
 */
package com.dalsatro.threegmonkey;

import android.content.DialogInterface;

final class DialogChainClickListener implements DialogInterface.OnClickListener {

    final ThreegmonkeySettings settings;

    DialogChainClickListener(ThreegmonkeySettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        settings.showDialog(5);
    }
}
