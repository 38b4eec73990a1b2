/*
 * Click handler for the cancel button of IconColorDialog; a click cancels the dialog and saves
 * none of the picked colors.
 */
package com.dalsatro.threegmonkey;

import android.view.View;

final class ColorCancelListener implements View.OnClickListener {

    final IconColorDialog owner;

    ColorCancelListener(IconColorDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(final View button) {
        owner.cancel();
    }
}
