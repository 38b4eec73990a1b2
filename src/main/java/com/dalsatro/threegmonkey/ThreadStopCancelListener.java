/*
 * Cancel handler that asks the current StatusPollThread to stop by clearing its running flag; the
 * thread exits at its next loop check, and nothing happens when no thread was created.
 */
package com.dalsatro.threegmonkey;

import android.content.DialogInterface;

final class ThreadStopCancelListener implements DialogInterface.OnCancelListener {

    final ThreegmonkeySettings settings;

    ThreadStopCancelListener(ThreegmonkeySettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (settings.checkThread != null) {
            settings.checkThread.running = false;
        }
    }
}
