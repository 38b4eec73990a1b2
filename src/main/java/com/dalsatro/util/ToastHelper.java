package com.dalsatro.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toastのヘルパークラス。Toastのインスタンスを使い回す
 */
public final class ToastHelper {

    /**
     * One toast for the whole process. The first caller's application and length are kept, and
     * later calls only replace the text.
     */
    private static Toast cachedToast = null;

    public static Toast makeToast(Context context, int stringId, int toastLength) {
        return showToast(context, context.getString(stringId), toastLength);
    }

    /**
     * Never calls show(); callers must show the returned toast.
     */
    public static Toast showToast(Context context, String text, int toastLength) {
        if (cachedToast != null) {
            cachedToast.setText(text);
        } else {
            cachedToast = Toast.makeText(context.getApplicationContext(), text, toastLength);
        }
        return cachedToast;
    }
}
