/*
 * Tests the settings screen's preferences and its limit, log-removal and log-edit dialogs against
 * the SharedPreferences file "threegPref". setUp opens the screen, keeps a handle on that file and
 * delivers the service starts made while opening, so each test begins with an empty start queue.
 * Preference changes go straight through onPreferenceChange, taps through Screen.clickPreference,
 * and dialogs are driven by filling their views and clicking ok. Work done off the main thread is
 * awaited by polling for its toast or its service start.
 */
package com.dalsatro.threegmonkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.dalsatro.threegmonkey.traffic.TrafficLog;
import com.dalsatro.threegmonkey.traffic.TrafficRepository;
import com.dalsatro.threegmonkey.traffic.log.DailyTrafficLog;
import com.dalsatro.threegmonkey.traffic.log.HourlyTrafficLog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

/** The settings screen, its preferences and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final Host host = new Host();
    private ThreegmonkeySettings settings;
    private SharedPreferences stored;

    @Before
    public void setUp() throws Exception {
        // Opening waits for the pay-state poll, so the screen is in its locked state from the
        // start.
        settings = Screen.openSettings(new Intent(host.app, ThreegmonkeySettings.class));
        stored = host.app.getSharedPreferences("threegPref", Context.MODE_PRIVATE);
        // Clears the starts the screen made, so later nextStartedService calls see only what the
        // test causes.
        host.runStartedServices();
    }

    private void click(String key) {
        Screen.clickPreference(settings, key);
    }

    /**
     * Calls the listener directly rather than through the preference, so anything asserted
     * afterwards was written by the listener itself; the true return is its acceptance of the
     * value.
     */
    private void change(String key, Object value) {
        Preference preference = settings.findPreference(key);
        assertTrue(settings.onPreferenceChange(preference, value));
    }

    /**
     * Polls up to 100 times at 50 ms, about five seconds, idling the looper each round so a toast
     * posted from a background thread can appear; the final assert fails if it never does.
     */
    private static void waitFor(String toast) throws InterruptedException {
        for (int i = 0; i < 100 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preferencesSaveTheirValues() throws Exception {
        // The launch setting is checked in the preferences file, the info-widget one in
        // AppInstance's settings map.
        change("widget_launch_setting", "1");
        change("info_widget_launch_setting", "1");
        assertEquals("1", stored.getString("widget_launch_setting", null));
        assertEquals("1", AppInstance.getInstance().settings.get("info_widget_launch_setting"));

        // The value arrives as the string "2", yet it is stored as an int and the summary switches
        // to the matching icon name.
        change("icon_type", "2");
        assertEquals(settings.getString(R.string.icon_type_setting_droid), settings.findPreference("icon_type").getSummary());
        assertEquals(2, stored.getInt("icon_type", 0));
        // The toast comes from the saving thread, so it is awaited before looking for the redraw
        // start.
        waitFor(settings.getString(R.string.msg_saved));
        Intent redraw = Screen.nextStartedService(host.app); // the saving thread asks for it last
        assertEquals("com.dalsatro.threegmonkey.intent.ACTION_UPDATE_WIDGET", redraw.getAction());
        assertTrue(redraw.getBooleanExtra("changeIcon", false));

        // The limit preferences stay disabled until the logging checkbox is ticked, which stores
        // type 2.
        assertFalse(settings.findPreference("monthly_limit").isEnabled());
        click("stats_check_type_cb");
        assertEquals(2, stored.getInt("stats_check_type", 0));
        assertTrue(settings.findPreference("monthly_limit").isEnabled());
        assertTrue(settings.findPreference("daily_usage_color_decide").isEnabled());

        // The monthly limit is saved before the colour choice changes, so the daily limit the
        // listener derives comes from 3000; the test expects 100.
        ThreegmonkeySettings.saveSetting(host.app, "monthly_limit", 3000L);
        change("daily_usage_color_decide", "1");
        assertEquals(100, ThreegmonkeySettings.getDailyLimit());
        change("log_timing", "3");
        assertEquals(3, stored.getInt("log_timing", 0));
        // One click turns the graph off, so it starts enabled.
        click("show_usage_graph");
        assertFalse(AppInstance.isUsageGraphEnabled());

        // Switching on after screen-on is allowed only once switching off at screen-off is ticked.
        assertFalse(settings.findPreference("auto_on_when_screen_on").isEnabled());
        click("auto_off_when_screen_off");
        assertTrue(stored.getBoolean("auto_off_when_screen_off", false));
        assertTrue(settings.findPreference("auto_on_when_screen_on").isEnabled());
        click("auto_on_when_screen_on");
        assertTrue(stored.getBoolean("auto_on_when_screen_on", false));
    }

    private LimitInputDialog limitDialog(String key, String input) {
        // Each call toggles the checkbox, so a test must use this helper only once.
        click("stats_check_type_cb"); // the limits are set while logging
        click(key);
        LimitInputDialog dialog = Screen.dialog(LimitInputDialog.class);
        ((EditText) dialog.findViewById(R.id.limit_edit)).setText(input);
        return dialog;
    }

    @Test
    public void monthlyLimitIsStoredInBytesWithinItsRange() {
        String invalid = settings.getString(R.string.invalid_limit_value);
        // Empty input is ignored: the dialog stays open and no toast appears.
        LimitInputDialog dialog = limitDialog("monthly_limit", "");
        dialog.findViewById(R.id.ok_button).performClick();
        assertTrue(dialog.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Zero and 102401 are both refused with the invalid-value toast, and nothing is stored for
        // either.
        for (String bad : new String[] {"0", "102401"}) {
            ((EditText) dialog.findViewById(R.id.limit_edit)).setText(bad);
            dialog.findViewById(R.id.ok_button).performClick();
            assertEquals(invalid, ShadowToast.getTextOfLatestToast());
            assertFalse(stored.contains("monthly_limit"));
        }

        ((EditText) dialog.findViewById(R.id.limit_edit)).setText("500");
        ((CheckBox) dialog.findViewById(R.id.auto_mobile_off_checkbox)).setChecked(true);
        ((Spinner) dialog.findViewById(R.id.startday_spinner)).setSelection(4);
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
        // 500 is taken as megabytes: 500 * 1048576 = 524288000 bytes.
        assertEquals(500L * 1048576, stored.getLong("monthly_limit", 0));
        assertTrue(stored.getBoolean("auto_disable_by_monthly_limit", false));
        // Spinner position 4 is stored as start day 5, one above the position.
        assertEquals(5, stored.getInt("month_start_day", 0));
    }

    @Test
    public void threeDayLimitIsLockedWithoutTheKey() {
        // After the poll the widget flag reads 0 and the progress dialog is closed, the state
        // without the unlock key.
        assertEquals(0, stored.getInt("widget_flag", -1));
        assertFalse(settings.progressDialog.isShowing());

        LimitInputDialog dialog = limitDialog("threedays_limit", "100");
        Button ok = dialog.findViewById(R.id.ok_button);
        // The locked label and toast come with opening the dialog; the click then shows the market
        // dialog and stores no limit.
        assertEquals(settings.getString(R.string.locked_ok_button), ok.getText().toString());
        assertEquals(settings.getString(R.string.msg_locked), ShadowToast.getTextOfLatestToast());
        ok.performClick();
        assertTrue(Screen.dialog(MarketDialog.class).isShowing());
        assertFalse(stored.contains("threedays_limit"));
    }

    /**
     * Calendar months are zero-based and the result uses the default time zone, like the code
     * under test.
     */
    private static long day(int year, int month, int date, int hour) {
        return new GregorianCalendar(year, month, date, hour, 0, 0).getTimeInMillis();
    }

    /**
     * Only the mobile and total received counters are set to 1; the others keep their defaults.
     */
    private static TrafficLog log(long timestamp) {
        TrafficLog log = new TrafficLog();
        log.timestamp = timestamp;
        log.mobileRx = 1;
        log.totalRx = 1;
        return log;
    }

    @Test
    public void removingLogsChecksTheRangeAndAsksFirst() {
        HourlyTrafficLog hourly = new HourlyTrafficLog(host.app);
        DailyTrafficLog daily = new DailyTrafficLog(host.app);
        // One hourly log just before the chosen day and one inside it, plus two daily logs whose
        // midnight stamps cover the days the existing comments name.
        hourly.insertLog(log(day(2026, Calendar.JUNE, 9, 23)));
        hourly.insertLog(log(day(2026, Calendar.JUNE, 10, 12)));
        daily.insertLog(log(day(2026, Calendar.JUNE, 11, 0)));   // 10 June
        daily.insertLog(log(day(2026, Calendar.JUNE, 12, 0)));   // 11 June

        click("remove_log");
        RemoveLogDialog dialog = Screen.dialog(RemoveLogDialog.class);
        ((DatePicker) dialog.findViewById(R.id.from_date_picker)).updateDate(2026, Calendar.JUNE, 11);
        ((DatePicker) dialog.findViewById(R.id.to_date_picker)).updateDate(2026, Calendar.JUNE, 10);
        // A start date after the end date is refused with a toast.
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(settings.getString(R.string.term_is_invalid_message), ShadowToast.getTextOfLatestToast());

        ((DatePicker) dialog.findViewById(R.id.from_date_picker)).updateDate(2026, Calendar.JUNE, 10);
        dialog.findViewById(R.id.ok_button).performClick();
        // Removal first asks for confirmation; the next line checks that nothing is deleted before
        // the positive button is pressed.
        AlertDialog confirm = Screen.dialog(AlertDialog.class);
        assertEquals(2, new TrafficRepository(host.app).getHourlyLogs().size());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion is delivered through the looper, so it runs before the logs are read back.
        shadowOf(Looper.getMainLooper()).idle();

        ArrayList<TrafficLog> hours = new TrafficRepository(host.app).getHourlyLogs();
        // Only the hourly log from the day before survives, and only the daily log stamped at the
        // later midnight remains.
        assertEquals(1, hours.size());
        assertEquals(day(2026, Calendar.JUNE, 9, 23), hours.get(0).timestamp);
        ArrayList<TrafficLog> days = new TrafficRepository(host.app).shiftLogsOneDay();
        assertEquals(1, days.size());
        assertEquals(day(2026, Calendar.JUNE, 11, 0), days.get(0).timestamp);
    }

    @Test
    public void usageAddedByHandGoesToAPastDayOnly() {
        click("modify_log");
        ModifyLogDialog dialog = Screen.dialog(ModifyLogDialog.class);
        DatePicker date = dialog.findViewById(R.id.modify_date_picker);
        Calendar today = Calendar.getInstance();
        date.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        ((EditText) dialog.findViewById(R.id.usage_edit)).setText("10");
        dialog.findViewById(R.id.ok_button).performClick();
        // Today is refused; only a past day may take usage added by hand.
        assertEquals(settings.getString(R.string.modify_log_date_is_invalid_message), ShadowToast.getTextOfLatestToast());

        today.add(Calendar.DAY_OF_MONTH, -1);
        date.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        ((EditText) dialog.findViewById(R.id.usage_edit)).setText("99999999999999999999");
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals(settings.getString(R.string.invalid_limit_value), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.usage_edit)).setText("10");
        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
        // One daily log is written, stamped on the chosen day; only its day of month is compared.
        ArrayList<TrafficLog> days = new TrafficRepository(host.app).shiftLogsOneDay();
        assertEquals(1, days.size());
        Calendar covered = Calendar.getInstance();
        covered.setTimeInMillis(days.get(0).timestamp);
        assertEquals(today.get(Calendar.DAY_OF_MONTH), covered.get(Calendar.DAY_OF_MONTH));
        // An input of 10 becomes 10240 bytes in all, split evenly as 5120 received and 5120 sent
        // on the mobile counters.
        assertEquals(5120, days.get(0).mobileRx);
        assertEquals(5120, days.get(0).mobileTx);
        assertEquals(10240, days.get(0).totalRx + days.get(0).totalTx);
    }

    @Test
    public void otherAppButtonsOpenTheirStorePages() {
        // getView inflates the preference's row, so its buttons can be found and clicked without
        // scrolling the list.
        View apps = settings.findPreference("appsPref").getView(null, settings.getListView());
        apps.findViewById(R.id.volumedogButton).performClick();
        Intent store = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(settings.getString(R.string.volumedog_uri), store.getDataString());
    }
}
