/*
 * Tests the two home-screen widgets, ThreegmonkeyProvider's state icon and TrafficUsageProvider's
 * usage display, with Robolectric's AppWidgetManager shadow holding the placed views. Widget work
 * travels as service starts, so most steps place or poke a widget and then call
 * host.runStartedServices, which delivers the starts and returns their actions. Mobile state is
 * set on both the data switch and the mobile NetworkInfo before a forced update. The last test
 * checks rendered icon files, the icons AppInstance serves and BitmapUtils.tintPixels on a bitmap
 * that is not square.
 */
package com.dalsatro.threegmonkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsatro.threegmonkey.icon.IconConfig;
import com.dalsatro.threegmonkey.icon.IconSet;
import com.dalsatro.threegmonkey.icon.WidgetRenderer;
import com.dalsatro.threegmonkey.traffic.TrafficLogActivity;
import com.dalsatro.threegmonkey.traffic.TrafficLoggingService;
import com.dalsatro.threegmonkey.traffic.TrafficUsageProvider;
import com.dalsatro.util.BitmapUtils;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

/** The 3G widget, its tap, and what redraws or stops it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Host host = new Host();
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        // Afterwards a runStartedServices call returns only the actions the test itself causes.
        host.runStartedServices(); // AppInstance's own start
        widgets = shadowOf(AppWidgetManager.getInstance(host.app));
    }

    private int placeWidget() throws Exception {
        // Creating the widget runs its provider's update, whose first service start must be the
        // redraw.
        int id = widgets.createWidget(ThreegmonkeyProvider.class, R.layout.widget_provider);
        assertEquals("com.dalsatro.threegmonkey.intent.ACTION_UPDATE_WIDGET", host.runStartedServices().get(0));
        return id;
    }

    private Bitmap shownIcon(int id) {
        // Reads the bitmap from the view the shadow built from the widget's RemoteViews.
        ImageView icon = (ImageView) widgets.getViewFor(id).findViewById(R.id.stateIcon);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap();
    }

    private void setMobile(boolean dataOn, boolean connected) {
        // Sets both the data switch and the network state, so a test can pair them, for example
        // data on but disconnected.
        host.setMobileData(dataOn);
        // The arguments are no detailed state, the mobile type, subtype 0, available, then
        // connected or disconnected.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_MOBILE, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(host.app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
    }

    private void update() throws Exception {
        // No ids are passed, yet the placed widget is redrawn, so the redraw started here does not
        // rely on the ids given.
        new ThreegmonkeyProvider().onUpdate(host.app, AppWidgetManager.getInstance(host.app), new int[0]);
        host.runStartedServices();
    }

    @Test
    public void placedWidgetShowsTheIconOfTheMobileState() throws Exception {
        ThreegmonkeySettings settings = Screen.openSettings(new Intent(host.app, ThreegmonkeySettings.class));
        host.runStartedServices();
        Screen.clickPreference(settings, "icon_type");
        // Chooses the second item of the icon-type list, then waits for the redraw start that the
        // saving thread makes with changeIcon set.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // Cat
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screen.nextStartedService(host.app).getBooleanExtra("changeIcon", false));
        host.runStartedServices();
        // The expected cat icons are built directly, to compare with what the widget shows.
        IconSet cat = WidgetRenderer.createIconSet(host.app, 1);

        int id = placeWidget();
        Bitmap off = shownIcon(id);
        assertTrue(off.sameAs(cat.offIcon));
        setMobile(true, true);
        update();
        Bitmap connected = shownIcon(id);
        assertTrue(connected.sameAs(cat.connectIcon));
        setMobile(true, false);
        update();
        Bitmap disconnected = shownIcon(id);
        assertTrue(disconnected.sameAs(cat.disconnectIcon));
        // The three icons differ from each other, so no state check above can pass by accident.
        assertFalse(off.sameAs(connected) || connected.sameAs(disconnected) || off.sameAs(disconnected));
    }

    @Test
    public void tapOpensTheLogScreenOrRecordsAndToggles() throws Exception {
        int id = placeWidget();
        widgets.getViewFor(id).findViewById(R.id.stateIcon).performClick();
        // By default a tap starts the tap action, which opens the log screen.
        assertEquals("com.dalsatro.threegmonkey.intent.ACTION_TAP_APPWIDGET", host.runStartedServices().get(0));
        assertEquals(TrafficLogActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());

        ThreegmonkeySettings.saveSetting(host.app, "widget_launch_setting", "1");
        // With the launch setting "1" and logging on, a tap records traffic instead of opening a
        // screen.
        ThreegmonkeySettings.saveSetting(host.app, "stats_check_type", 2);
        ShadowTrafficStats.setMobileRxBytes(3000);
        ShadowTrafficStats.setMobileTxBytes(1000);
        ShadowTrafficStats.setTotalRxBytes(5000);
        ShadowTrafficStats.setTotalTxBytes(2000);
        widgets.getViewFor(id).findViewById(R.id.stateIcon).performClick();
        host.runStartedServices();
        // 4000 is mobile received 3000 plus sent 1000; the total counters are not counted.
        assertEquals(4000, AppInstance.getInstance().getTrafficUsage().getMonthlyBytes());
        assertEquals(null, shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void connectivityAndMobileDataChangesRedrawAndLastRemovalStops() throws Exception {
        placeWidget();
        // A connectivity broadcast for mobile leads to exactly one redraw start.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", "mobile"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[com.dalsatro.threegmonkey.intent.ACTION_UPDATE_WIDGET]", host.runStartedServices().toString());

        // A change to the mobile_data setting is observed and also redraws.
        host.app.getContentResolver().notifyChange(Settings.Secure.getUriFor("mobile_data"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[com.dalsatro.threegmonkey.intent.ACTION_UPDATE_WIDGET]", host.runStartedServices().toString());

        // Disabling the last widget starts the stop action, and the service then stops itself and
        // is destroyed.
        new ThreegmonkeyProvider().onReceive(host.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals("[com.dalsatro.threegmonkey.intent.ACTION_STOP_SERVICE]", host.runStartedServices().toString());
        assertFalse(host.isRunning(ThreegmonkeyService.class));
        // The same broadcast after stopping starts nothing.
        host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", "mobile"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.runStartedServices().isEmpty());
    }

    @Test
    public void usageWidgetIsLockedWithoutTheKey() throws Exception {
        // Enabling the usage widget without the key shows the locked toast and starts the settings
        // screen, which then opens on the market dialog.
        new TrafficUsageProvider().onReceive(host.app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertEquals(host.app.getString(R.string.msg_locked_widget), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(host.app).getNextStartedActivity();
        assertEquals(ThreegmonkeySettings.class.getName(), settings.getComponent().getClassName());
        Screen.openSettings(settings);
        assertTrue(Screen.dialog(MarketDialog.class).isShowing());

        int id = widgets.createWidget(TrafficUsageProvider.class, R.layout.info_widget_provider);
        assertTrue(host.runStartedServices().contains("com.dalsatro.threegmonkey.intent.ACTION_UPDATE_INFO_WIDGET"));
        // While locked the widget shows placeholder texts instead of usage.
        assertEquals("--.--MB", ((TextView) widgets.getViewFor(id).findViewById(R.id.month_usage_text)).getText().toString());
        assertEquals("--%", ((TextView) widgets.getViewFor(id).findViewById(R.id.threedays_par_text)).getText().toString());
    }

    @Test
    public void usageWidgetTapOpensTheLogScreenAndStopsWhenNotLogging() throws Exception {
        int id = widgets.createWidget(TrafficUsageProvider.class, R.layout.info_widget_provider);
        host.runStartedServices();
        widgets.getViewFor(id).findViewById(R.id.root_layout).performClick();
        // The tap starts only its own action and opens the log screen; the logging service is not
        // left running while logging is off.
        assertEquals("[com.dalsatro.threegmonkey.intent.ACTION_TAP_INFO_APPWIDGET]", host.runStartedServices().toString());
        assertEquals(TrafficLogActivity.class.getName(),
                shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(host.isRunning(TrafficLoggingService.class));
    }

    @Test
    public void renderedIconsAreWrittenAndServed() throws Exception {
        IconConfig config = ThreegmonkeySettings.loadIconConfig(host.app);
        // Rendering writes the three icon files, each non-empty.
        new WidgetRenderer(host.app).render(config);
        for (String name : new String[] {"mobileOff", "mobileConnect", "mobileDisconnect"}) {
            assertTrue(new File(host.app.getFilesDir(), name).length() > 0);
        }
        // Invalidating makes AppInstance reload its icons, which must match the files just
        // written.
        AppInstance.getInstance().invalidateIconType();
        IconSet served = AppInstance.getInstance().getIconState();
        String files = host.app.getFilesDir() + "/";
        assertTrue(served.connectIcon.sameAs(BitmapFactory.decodeFile(files + "mobileConnect")));
        assertTrue(served.offIcon.sameAs(BitmapFactory.decodeFile(files + "mobileOff")));
        // The served icon differs from a freshly created set of the same style, so the saved
        // colours were applied.
        assertFalse(served.connectIcon.sameAs(WidgetRenderer.createIconSet(host.app, config.iconStyle).connectIcon));

        // a layer taller than it is wide keeps each pixel in its place
        Bitmap tall = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        // Pixel (1, 2) exists only with width 2 and height 3; swapping the axes would place it out
        // of range.
        tall.setPixel(1, 2, Color.BLACK);
        Bitmap tinted = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        BitmapUtils.tintPixels(tall, tinted, Color.RED);
        assertEquals(Color.RED, tinted.getPixel(1, 2));
        // Transparent pixels stay 0; only drawn pixels take the tint.
        assertEquals(0, tinted.getPixel(0, 2));
    }
}
