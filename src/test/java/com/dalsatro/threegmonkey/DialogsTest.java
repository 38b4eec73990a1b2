/*
 * Drives the settings screen's dialogs under Robolectric and checks what each one shows, saves or
 * starts. Each test opens ThreegmonkeySettings with Screen.openSettings, taps a preference by key,
 * finds the newest dialog of a class with Screen.dialog, and clicks its views. Activity starts are
 * popped one at a time from the application's shadow queue by started(), and toasts are read back
 * through ShadowToast's latest text. The main looper is idled wherever a spinner selection or a
 * cancel message must be delivered before the next assertion.
 */
package com.dalsatro.threegmonkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalsatro.threegmonkey.view.ColorPickerView;
import com.dalsatro.threegmonkey.view.WidgetIconView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Icon colours, contact, mail, about and the market dialog. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Only its app field is used here; no service starts are delivered in these tests.
     */
    private final Host host = new Host();
    private ThreegmonkeySettings settings;

    @Before
    public void setUp() throws Exception {
        // Stored before the screen opens, so the icon dialog starts from a known line colour that
        // the first test expects on its preview and expects back unchanged after the locked save.
        ThreegmonkeySettings.saveSetting(host.app, "icon_line_color", Color.RED);
        // openSettings joins the pay-state thread and idles the looper, so the locked state is
        // settled before any test taps.
        settings = Screen.openSettings(new Intent(host.app, ThreegmonkeySettings.class));
    }

    private void click(String key) {
        Screen.clickPreference(settings, key);
    }

    /**
     * Each call removes one intent from the queue, so a second call sees the next start, and null
     * means nothing else was started.
     */
    private Intent started() {
        return shadowOf(host.app).getNextStartedActivity();
    }

    /**
     * Sends a lone ACTION_DOWN with zero times and no ACTION_UP, so the picker must act on the
     * down event alone; x and y are in the picker's own pixels.
     */
    private static void touch(ColorPickerView picker, float x, float y) {
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void iconColoursPreviewThePickedLayerAndSavingIsLocked() {
        // The preview opens with the saved red line over a white fill.
        click("widget_color");
        IconColorDialog dialog = Screen.dialog(IconColorDialog.class);
        assertNotNull(((ImageView) dialog.findViewById(R.id.wallpaperView)).getDrawable());
        WidgetIconView icon = dialog.findViewById(R.id.iconView);
        assertEquals(Color.RED, icon.getTheme().lineColor);
        assertEquals(Color.WHITE, icon.getTheme().fillColor);

        ColorPickerView picker = dialog.findViewById(R.id.colorPicker);
        // With the spinner on its first entry, a touch changes only the line colour and leaves the
        // fill white.
        touch(picker, 80, 120);
        int picked = picker.getColor();
        assertEquals(picked, icon.getTheme().lineColor);
        assertEquals(Color.WHITE, icon.getTheme().fillColor);

        ((Spinner) dialog.findViewById(R.id.targetSpinner)).setSelection(1);
        // Lets the spinner's selection callback run, switching the target to the fill before the
        // next touch.
        shadowOf(Looper.getMainLooper()).idle();
        touch(picker, 120, 80);
        assertEquals(picker.getColor(), icon.getTheme().fillColor);
        assertEquals(picked, icon.getTheme().lineColor);

        // The locked text and toast are set when the dialog opens; a click then closes it, shows
        // MarketDialog and stores nothing, so the loaded line colour is still red.
        Button save = dialog.findViewById(R.id.okButton);
        assertEquals(settings.getString(R.string.locked_save_button), save.getText().toString());
        assertEquals(settings.getString(R.string.msg_locked), ShadowToast.getTextOfLatestToast());
        save.performClick();
        assertFalse(dialog.isShowing());
        assertTrue(Screen.dialog(MarketDialog.class).isShowing());
        assertEquals(Color.RED, ThreegmonkeySettings.loadIconConfig(host.app).lineColor);
    }

    @Test
    public void pickerKeepsTheShadeOnANewHueAndSendsTheAlphaChosenOnTheBar() {
        // rgb(128, 64, 64) has saturation (128 - 64) / 128 = 0.5 and value 128 / 255, about 0.502,
        // which the two checks after the hue touch expect to survive within 0.05.
        ThreegmonkeySettings.saveSetting(host.app, "icon_line_color", Color.rgb(128, 64, 64));
        click("widget_color");
        IconColorDialog dialog = Screen.dialog(IconColorDialog.class);
        ColorPickerView picker = dialog.findViewById(R.id.colorPicker);
        WidgetIconView icon = dialog.findViewById(R.id.iconView);

        touch(picker, 116, 216);   // on the hue ring, below its centre
        float[] hsv = new float[3];
        Color.colorToHSV(icon.getTheme().lineColor, hsv);
        assertEquals(0.5, hsv[1], 0.05);
        assertEquals(0.5, hsv[2], 0.05);

        // 127 is 255 halved and rounded down, the alpha expected from the middle of the bar; the
        // picker's colour and the preview's line must agree.
        touch(picker, 266, 116);   // half way down the value bar
        assertEquals(127, Color.alpha(icon.getTheme().lineColor));
        assertEquals(picker.getColor(), icon.getTheme().lineColor);
    }

    @Test
    public void contactCopiesDeviceInfoAndMailRefusesAnEmptyMessage() {
        click("contact_pref");
        ContactDialog contact = Screen.dialog(ContactDialog.class);
        contact.findViewById(R.id.webButton).performClick();
        // Built the same way the dialog builds it, so the clipboard text can be compared exactly.
        String info = ContactDialog.buildDeviceInfo(host.app);
        assertEquals(info, host.app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        // The same web button also starts a view of the comment page.
        assertEquals(settings.getString(R.string.app_url_comment), started().getDataString());

        contact.findViewById(R.id.mailButton).performClick();
        // Opening the mail dialog closes the contact dialog first.
        assertFalse(contact.isShowing());
        MailDialog mail = Screen.dialog(MailDialog.class);
        mail.findViewById(R.id.mailButton).performClick();
        assertEquals(settings.getString(R.string.msg_mail_message_is_empty), ShadowToast.getTextOfLatestToast());
        // No send intent is started while the message is empty.
        assertEquals(null, started());

        ((EditText) mail.findViewById(R.id.messageEdit)).setText("hello");
        mail.findViewById(R.id.mailButton).performClick();
        Intent send = started();
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals(settings.getString(R.string.mail_uri), send.getDataString());
        // The typed text is followed directly by the device info, with nothing between them.
        assertEquals("hello" + info, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsPages() {
        click("about_pref");
        // About is an activity, so it is built from the started intent rather than found as a
        // dialog.
        Intent about = started();
        assertEquals(AboutDialogActivity.class.getName(), about.getComponent().getClassName());
        AboutDialogActivity activity = Robolectric.buildActivity(AboutDialogActivity.class, about).setup().get();
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.versionName)).getText().toString());

        activity.findViewById(R.id.tweetButton).performClick();
        // Each button starts exactly one activity, so each started() call pairs with the click
        // just before it.
        assertEquals(String.format(activity.getString(R.string.tweet_app_url_format), activity.getString(R.string.play_app_url)),
                started().getDataString());
        activity.findViewById(R.id.rateAppButton).performClick();
        assertEquals(activity.getString(R.string.app_market_uri), started().getDataString());
        activity.findViewById(R.id.jigsaroidButton).performClick();
        assertEquals(activity.getString(R.string.jigsaroid_uri), started().getDataString());
    }

    @Test
    public void marketDialogBuysTheKeyOrCloses() {
        // Id 2 shows MarketDialog, as the lookup on the next line finds.
        settings.showDialog(2);
        MarketDialog market = Screen.dialog(MarketDialog.class);
        market.findViewById(R.id.buyButton).performClick();
        Intent buy = started();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("market://details?id=com.dalsatro.threegmonkey.unlimitkey", buy.getDataString());
        assertFalse(market.isShowing());

        // Activity.showDialog reuses the managed dialog for an id, so market is the instance shown
        // again and its listener is the one that fires.
        settings.showDialog(2);
        final boolean[] cancelled = {false};
        market.setOnCancelListener(d -> cancelled[0] = true);
        market.findViewById(R.id.closeButton).performClick();
        // Dialog.cancel delivers the cancel listener through a message, so the looper must run
        // before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
        assertFalse(market.isShowing());
    }
}
