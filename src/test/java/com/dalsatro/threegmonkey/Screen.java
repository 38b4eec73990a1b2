package com.dalsatro.threegmonkey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Prints what a screen shows: the texts of its visible views, then those of the dialog on top. */
public final class Screen {

    public static String show(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog ").append(dialog.getClass().getSimpleName()).append("]\n");
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    /** Opens the settings screen and lets its pay-state poll run to its end. */
    public static ThreegmonkeySettings openSettings(Intent intent) throws InterruptedException {
        ThreegmonkeySettings settings = Robolectric.buildActivity(ThreegmonkeySettings.class, intent).setup().get();
        settings.checkThread.join();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Taps a preference of the settings screen, as its list row does. */
    public static void clickPreference(ThreegmonkeySettings settings, String key) {
        settings.findPreference(key).performClick(settings.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a service start that a background thread asks for. */
    public static Intent nextStartedService(Application app) throws InterruptedException {
        Intent started = null;
        for (int i = 0; i < 100 && started == null; i++) {
            started = shadowOf(app).getNextStartedService();
            Thread.sleep(started == null ? 50 : 0);
        }
        return started;
    }

    /** The newest dialog of that class that was shown. */
    public static <T extends Dialog> T dialog(Class<T> type) {
        T found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                found = type.cast(dialog);
            }
        }
        return found;
    }

    static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
