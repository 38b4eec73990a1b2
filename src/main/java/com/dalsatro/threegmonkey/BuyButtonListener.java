package com.dalsatro.threegmonkey;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store page of the unlock key, the app whose provider PayStateChecker asks, then closes
 * the market dialog.
 */
final class BuyButtonListener implements View.OnClickListener {
    final MarketDialog dialog;

    BuyButtonListener(MarketDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.dalsatro.threegmonkey.unlimitkey"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dialog.context.startActivity(intent);
        dialog.dismiss();
    }
}
