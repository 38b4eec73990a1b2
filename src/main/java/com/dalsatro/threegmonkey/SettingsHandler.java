/*
 * Handler for UI work sent from other threads: message 1 shows the saved toast, 3 shows the
 * progress dialog, and 4 dismisses it and starts the service with the info widget update intent.
 * StatusPollThread sends 3 when it begins polling and 4, with checkState as arg1, when it ends.
 */
package com.dalsatro.threegmonkey;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dalsatro.util.ToastHelper;

final class SettingsHandler extends Handler {

    final ThreegmonkeySettings settings;

    SettingsHandler(ThreegmonkeySettings settings) {
        super();
        this.settings = settings;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                ToastHelper.makeToast(
                        settings.getApplicationContext(), R.string.msg_saved,
                        Toast.LENGTH_SHORT).show();
                break;
            }
            case 3: {
                settings.progressDialog.show();
                break;
            }
            case 4: {
                try {
                    // dismiss can throw IllegalArgumentException when the dialog's window is no
                    // longer attached; that case is ignored so the service below still starts.
                    settings.progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // Ignored.
                }

                // The intent is limited to this app's package.
                Intent intent = new Intent(
                        "com.dalsatro.threegmonkey.intent.ACTION_UPDATE_INFO_WIDGET").setPackage(settings.getPackageName());
                settings.startService(intent);
            }
            default:
                break;
        }
    }
}
