/*
 * Full-screen, cancelable dialog that offers a purchase; onCreate loads its layout and wires a
 * BuyButtonListener and a CloseButtonListener, the latter cancelling the dialog.
 */
package com.dalsatro.threegmonkey;

import android.content.Context;
import android.os.Bundle;

import com.dalsatro.util.FullscreenDialog;

public final class MarketDialog extends FullscreenDialog {

    public MarketDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.market_dialog_layout);
        setTitle(R.string.buy_dialog_title);
        // Lets the back key cancel the dialog as well as the close button.
        setCancelable(true);

        findViewById(R.id.buyButton).setOnClickListener(new BuyButtonListener(this));
        findViewById(R.id.closeButton).setOnClickListener(new CloseButtonListener(this));
    }

    Context context;
}
