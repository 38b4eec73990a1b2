/*
 * Dialog that can use a no-title fullscreen theme and whose dismiss ignores
 * IllegalArgumentException.
 */
package com.dalsatro.util;

import android.app.Dialog;
import android.content.Context;

public class FullscreenDialog extends Dialog {

        public FullscreenDialog(Context context) {
            super(context);
        }

        /**
         * The byte value is never read. Passing any byte selects the fullscreen theme.
         */
        public FullscreenDialog(Context context, byte flag) {
            super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        }
        
        @Override
        public void dismiss() {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {}
        }
    }
