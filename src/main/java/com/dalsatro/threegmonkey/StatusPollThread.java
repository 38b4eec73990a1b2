/*
 * Background thread that polls the pay state every 500 ms and stores it in the shared checkState
 * field of the settings activity, which the dialogs read. It brackets the work with messages 3 and
 * 4 to updateHandler so the progress dialog shows while polling, then saves widget_flag from the
 * final state. Setting running to false, as ThreadStopCancelListener does, ends the loop at its
 * next check.
 */
package com.dalsatro.threegmonkey;

final class StatusPollThread extends Thread {

    public boolean running;
    final ThreegmonkeySettings settings;

    StatusPollThread(ThreegmonkeySettings settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void run() {
        running = true;
        settings.updateHandler.sendMessage(
                settings.updateHandler.obtainMessage(3));

        // Poll the pay state until it is no longer 0 or polling is stopped.
        while (running) {
            settings.checkState = PayStateChecker.getPayState(settings);
            if (settings.checkState != 0) {
                break;
            }
            // Each round that still reads 0 calls startPayStateCheck before sleeping.
            settings.startPayStateCheck();

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                /* NOP */
            }
        }

        // widget_flag gets a fixed non-zero value only when the final state is 1; any other state,
        // including a stop while still 0, writes 0.
        if (settings.checkState == 1) {
            settings.saveSetting("widget_flag",
                    Integer.valueOf(138639));
        } else {
            settings.saveSetting("widget_flag",
                    Integer.valueOf(0));
        }
        // arg1 carries the final state to the handler.
        settings.updateHandler.sendMessage(
                settings.updateHandler.obtainMessage(4,
                        settings.checkState, 0));
    }
}
