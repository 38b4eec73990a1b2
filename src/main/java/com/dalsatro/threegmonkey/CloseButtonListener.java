/*
 * Click handler for the close button of MarketDialog; any click cancels that dialog.
 */
package com.dalsatro.threegmonkey;

import android.view.View;

final class CloseButtonListener implements View.OnClickListener {
    final MarketDialog dialog;

    CloseButtonListener(MarketDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.cancel();
    }
}
