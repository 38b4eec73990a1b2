/*
 * Robolectric tests that drive the main traffic log screen, the log detail screen and the
 * tripmeter through their views and check what those screens show, start and write. Traffic rows
 * are written first through DailyTrafficLog and HourlyTrafficLog, using the log helper shared with
 * TrafficRepositoryTest. Preferences are saved before the activity is built, because each screen
 * reads them during setup. The export tests swap the AsyncTask executor and then idle the main
 * looper, so the background write finishes and its toast is posted before any assertion runs.
 */
package com.dalsatro.threegmonkey.traffic;

import static com.dalsatro.threegmonkey.traffic.TrafficRepositoryTest.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatro.threegmonkey.Host;
import com.dalsatro.threegmonkey.R;
import com.dalsatro.threegmonkey.Screen;
import com.dalsatro.threegmonkey.ThreegmonkeySettings;
import com.dalsatro.threegmonkey.traffic.log.DailyTrafficLog;
import com.dalsatro.threegmonkey.traffic.log.HourlyTrafficLog;
import com.dalsatro.threegmonkey.view.HorizontalTabScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** The log screen, the log detail and the tripmeter. */
@RunWith(RobolectricTestRunner.class)
public class LogScreensTest {
    /**
     * 2^20 bytes. The screens print 1048576 bytes as 1.00MB, so every figure below is in binary
     * megabytes.
     */
    private static final long MB = 1048576L;
    /**
     * The Robolectric application; its shared preferences and databases are what the activities
     * under test read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the text a TextView currently shows, looked up by id in the activity's layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Pops the next intent the app started and returns its target class name. Each call consumes
     * one intent, so calls must follow the same order as the clicks that started them.
     */
    private String startedActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void eulaNeedsTheBoxAndIsNotShownAgainOnceAccepted() {
        // setup() runs create, start and resume; with acceptEula not yet saved, the EULA dialog
        // opens.
        ActivityController<TrafficLogActivity> controller = Robolectric.buildActivity(TrafficLogActivity.class).setup();
        EulaDialog eula = Screen.dialog(EulaDialog.class);
        View accept = eula.findViewById(R.id.acceptButton);
        // The accept button stays disabled until the checkbox has been ticked.
        assertFalse(accept.isEnabled());
        ((CheckBox) eula.findViewById(R.id.eulaCheckBox)).performClick();
        assertTrue(accept.isEnabled());
        accept.performClick();
        assertFalse(eula.isShowing());
        // Accepting is stored as acceptEula in the threegPref preferences, which is what keeps the
        // dialog from opening again.
        assertTrue(context.getSharedPreferences("threegPref", 0).getBoolean("acceptEula", false));

        // A pause and resume re-runs the resume path; the saved flag must keep the dialog closed.
        controller.pause().resume();
        assertFalse(eula.isShowing());
    }

    @Test
    public void decliningTheEulaClosesTheScreen() {
        TrafficLogActivity activity = Robolectric.buildActivity(TrafficLogActivity.class).setup().get();
        // Pressing the decline button is enough to finish the activity.
        Screen.dialog(EulaDialog.class).findViewById(R.id.dont_accept_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usageFiguresFollowTheTabAndTheLimits() {
        // The EULA is accepted up front so no dialog covers the screen. A limit of half a megabyte
        // makes 1 MB of mobile traffic read as 200%, and a start day of 5 fixes where the period
        // begins.
        ThreegmonkeySettings.saveSetting(context, "acceptEula", true);
        ThreegmonkeySettings.saveSetting(context, "monthly_limit", MB / 2);
        ThreegmonkeySettings.saveSetting(context, "month_start_day", 5);
        // A daily row one second old carrying 1 MB mobile and 3 MB total, so Wi-Fi works out as 3
        // - 1 = 2 MB.
        new DailyTrafficLog(context).insertLog(log(System.currentTimeMillis() - 1000, MB, 3 * MB));

        TrafficLogActivity activity = Robolectric.buildActivity(TrafficLogActivity.class).setup().get();
        // The expected title is built from the same period that getMonthRange returns, formatted
        // with the screen's own date pattern.
        Date[] period = TrafficRepository.getMonthRange();
        SimpleDateFormat format = new SimpleDateFormat(activity.getString(R.string.period_date_format));
        assertTrue(text(activity, R.id.monthly_stats_title).contains(
                format.format(period[0]) + " - " + format.format(period[1])));
        // The period must begin on the 5th, the start day saved above.
        assertEquals(5, new GregorianCalendar() {{ setTime(period[0]); }}.get(Calendar.DAY_OF_MONTH));

        // 1 MB against a 0.5 MB limit is 200%, and the value is drawn in the over-limit colour.
        assertEquals("200%:     1.00MB", text(activity, R.id.monthly_stats_value));
        assertEquals(activity.getResources().getColor(R.color.over_limit_text_color),
                ((TextView) activity.findViewById(R.id.monthly_stats_value)).getCurrentTextColor());
        // The same 1 MB appears in the three-day figure as 0%, drawn in the safe colour.
        assertEquals("  0%:     1.00MB", text(activity, R.id.three_days_stats));
        assertEquals(activity.getResources().getColor(R.color.safe_limit_text_color),
                ((TextView) activity.findViewById(R.id.three_days_stats)).getCurrentTextColor());
        assertEquals("     1.00MB", text(activity, R.id.week_stats));
        // The daily list always has seven rows. Row 1 holds the row written a second ago, because
        // a daily row stamped today is shown as yesterday.
        ListView days = activity.findViewById(R.id.daily_usage_list);
        assertEquals(7, days.getAdapter().getCount());
        View yesterday = days.getAdapter().getView(1, null, days);
        assertEquals("   1.00 MB", ((TextView) yesterday.findViewById(R.id.rx_text)).getText().toString());

        // On the Wi-Fi tab every figure becomes total minus mobile: 3 MB - 1 MB = 2 MB. The list
        // adapter is read again so that it reflects the new tab.
        activity.findViewById(R.id.wifi_tab_button).performClick();
        assertEquals("     2.00MB", text(activity, R.id.monthly_stats_value));
        assertEquals("     2.00MB", text(activity, R.id.week_stats));
        yesterday = days.getAdapter().getView(1, null, days);
        assertEquals("   2.00 MB", ((TextView) yesterday.findViewById(R.id.total_text)).getText().toString());
        // On the total tab the three-day figure shows the full 3 MB.
        activity.findViewById(R.id.total_tab_button).performClick();
        assertEquals("     3.00MB", text(activity, R.id.three_days_stats));
    }

    @Test
    public void buttonsOpenTheirScreensAndTheToggleSaysWhatItAskedFor() {
        ThreegmonkeySettings.saveSetting(context, "acceptEula", true);
        // Mobile data is off, so the toggle is expected to ask for it to be turned on, and its
        // toast says enable_mobile.
        new Host().setMobileData(false);
        TrafficLogActivity activity = Robolectric.buildActivity(TrafficLogActivity.class).setup().get();

        activity.findViewById(R.id.help_button).performClick();
        // The help button opens a dialog whose shown text includes the help string.
        assertTrue(Screen.show(activity).contains(activity.getString(R.string.help_text)));
        activity.findViewById(R.id.settings_button).performClick();
        assertEquals(ThreegmonkeySettings.class.getName(), startedActivity());
        activity.findViewById(R.id.log_detail_button).performClick();
        assertEquals(TrafficLogDetailActivity.class.getName(), startedActivity());
        activity.findViewById(R.id.tripmeter_button).performClick();
        // The tripmeter button opens the system data usage screen by class name rather than the
        // app's own tripmeter activity.
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", startedActivity());

        activity.findViewById(R.id.mobile_toggle_button).performClick();
        assertEquals(activity.getString(R.string.enable_mobile), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Reads a text field inside one detail panel, so the same id can be looked up in each panel
     * separately.
     */
    private static String avg(ViewGroup panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }

    /**
     * Item 0 of a panel's list, which the detail screen is expected to order newest first.
     */
    private static TrafficLog newest(ViewGroup panel) {
        return (TrafficLog) ((ListView) panel.findViewById(R.id.detal_list_view)).getAdapter().getItem(0);
    }

    /**
     * Reads the whole file one char at a time, keeping the CRLF line endings so they can be
     * compared exactly.
     */
    private static String read(File file) throws Exception {
        StringBuilder text = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            int c;
            while ((c = reader.read()) >= 0) {
                text.append((char) c);
            }
        }
        return text.toString();
    }

    @Test
    public void detailPanelsListNewestFirstAndExportTheCurrentPanel() throws Exception {
        DailyTrafficLog daily = new DailyTrafficLog(context);
        // Two daily rows, stamped 20 January and 20 February 2025, and two hourly rows on 5
        // January at 10:00 and 11:00.
        daily.insertLog(log(new GregorianCalendar(2025, Calendar.JANUARY, 20).getTimeInMillis(), 10 * MB, 30 * MB));
        daily.insertLog(log(new GregorianCalendar(2025, Calendar.FEBRUARY, 20).getTimeInMillis(), 20 * MB, 40 * MB));
        HourlyTrafficLog hourly = new HourlyTrafficLog(context);
        hourly.insertLog(log(new GregorianCalendar(2025, Calendar.JANUARY, 5, 10, 0).getTimeInMillis(), MB, MB));
        hourly.insertLog(log(new GregorianCalendar(2025, Calendar.JANUARY, 5, 11, 0).getTimeInMillis(), 2 * MB, 2 * MB));

        TrafficLogDetailActivity activity = Robolectric.buildActivity(TrafficLogDetailActivity.class).setup().get();
        // The scroll layout holds the monthly, daily and hourly panels, in that child order.
        ViewGroup panels = activity.findViewById(R.id.scroll_panel_layout);
        ViewGroup monthly = (ViewGroup) panels.getChildAt(0);
        ViewGroup days = (ViewGroup) panels.getChildAt(1);
        ViewGroup hours = (ViewGroup) panels.getChildAt(2);
        // With no start day saved, the newest period begins on 1 February.
        assertEquals(new GregorianCalendar(2025, Calendar.FEBRUARY, 1).getTimeInMillis(), newest(monthly).timestamp);
        // A daily row stamped 20 February is listed as 19 February, since a daily stamp marks the
        // midnight that closes its day.
        assertEquals(new GregorianCalendar(2025, Calendar.FEBRUARY, 19).getTimeInMillis(), newest(days).timestamp);
        // The newest hourly entry is the 11:00 row carrying 2 MB.
        assertEquals(2 * MB, newest(hours).mobileRx);
        // The monthly average of mobile rx is (10 + 20) / 2 = 15 MB. The helper sets no tx, so tx
        // averages to zero and is printed in KB.
        assertEquals("  15.00 MB", avg(monthly, R.id.avg_rx));
        assertEquals("   0.00 KB", avg(monthly, R.id.avg_tx));
        // The hourly panel hides its average row.
        assertEquals(View.GONE, hours.findViewById(R.id.avg_layout).getVisibility());

        // On Wi-Fi the two days are 30 - 10 and 40 - 20, both 20 MB, so both the monthly rx
        // average and the daily total average are 20 MB.
        activity.findViewById(R.id.wifi_tab_button).performClick();
        assertEquals("  20.00 MB", avg(monthly, R.id.avg_rx));
        assertEquals("  20.00 MB", avg(days, R.id.avg_total));

        // Running tasks inline makes the export finish during the click; idling the looper then
        // delivers the completion toast.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity.findViewById(R.id.csvIoButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Panel 0 is current, so the single file written carries the monthly prefix.
        File[] files = new File(TrafficLogDetailActivity.storageDir).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().startsWith(activity.getString(R.string.output_file_prefix_monthly)));
        ArrayList<TrafficLog> months = new TrafficRepository(context).getMonthlyLogs();
        // The file is exactly the monthly rows' CSV lines concatenated, in repository order.
        assertEquals(months.get(0).toCsv() + months.get(1).toCsv(), read(files[0]));
        assertEquals(String.format(activity.getString(R.string.msg_output_done_format), files[0].getPath()),
                ShadowToast.getTextOfLatestToast());

        // Settling on page 2 makes the hourly panel current, so the next export writes a second
        // file.
        activity.onPageSettled(2);
        activity.findViewById(R.id.csvIoButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File[] both = new File(TrafficLogDetailActivity.storageDir).listFiles();
        assertEquals(2, both.length);
        // listFiles gives no order, so the hourly file is picked as whichever file is not the
        // first one.
        File hourlyFile = both[0].equals(files[0]) ? both[1] : both[0];
        // The hourly file starts with the 10:00 row, which is the oldest, and ends its lines with
        // CRLF.
        assertTrue(read(hourlyFile).startsWith("2025/01/05 10:00:00,1048576,0,0,0,1048576,0\r\n"));
    }

    @Test
    public void panelsSnapToTheNearestPageAndToTheOneAViewAsksToShow() {
        TrafficLogDetailActivity activity = Robolectric.buildActivity(TrafficLogDetailActivity.class).setup().get();
        HorizontalTabScrollView pages = activity.findViewById(R.id.scroll_view);
        ViewGroup panels = activity.findViewById(R.id.scroll_panel_layout);
        // The width of one panel, used to scroll close to a page boundary.
        int width = panels.getChildAt(0).getWidth();
        assertEquals(0, activity.currentTab);

        // a drag that brought the last page almost into place is cancelled
        pages.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
        // A down event followed by a move lets the scroll view claim the gesture as a drag.
        pages.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 100, 0));
        // Scrolling to 10 px short of page 2 before cancelling means the nearest page is 2, so the
        // tab snaps there even though the drag was cancelled.
        pages.scrollTo(2 * width - 10, 0);
        pages.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_CANCEL, 100, 100, 0));
        assertEquals(2, activity.currentTab);

        // Asking for a rectangle inside panel 1 to be shown scrolls to that panel and makes it the
        // current tab.
        panels.getChildAt(1).requestRectangleOnScreen(new Rect(0, 0, 10, 10));
        assertEquals(1, activity.currentTab);
    }

    @Test
    public void exportSaysSoOnTheScreenWhenItsFolderCannotBeMade() throws Exception {
        // A plain file at the export folder's path, so the folder cannot be created.
        File blocker = new File(TrafficLogDetailActivity.storageDir);
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        try {
            TrafficLogDetailActivity activity = Robolectric.buildActivity(TrafficLogDetailActivity.class).setup().get();
            // Each task runs on a real separate thread and the click waits for it, so the export's
            // background work happens off the main thread.
            ShadowPausedAsyncTask.overrideExecutor(task -> {
                Thread worker = new Thread(task);
                worker.start();
                try {
                    worker.join();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            });
            // The toast count before the click, used to show that no toast is shown directly from
            // the worker.
            int shown = ShadowToast.shownToastCount();
            activity.findViewById(R.id.csvIoButton).performClick();
            assertEquals(shown, ShadowToast.shownToastCount());   // not from the worker thread
            // Only after the main looper is idled does the folder error reach the screen.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(R.string.err_make_outfolder), ShadowToast.getTextOfLatestToast());
        } finally {
            // The blocking file is removed even if an assertion fails, so later exports can create
            // the folder.
            blocker.delete();
        }
    }

    @Test
    public void tripmeterSaysWhenThereIsNoPerAppUsageAndListsLargestFirst() {
        // With no per-app usage data available, the tripmeter toasts no_app_usage_file as soon as
        // it opens.
        TrafficTripmeterActivity activity = Robolectric.buildActivity(TrafficTripmeterActivity.class).setup().get();
        assertEquals(activity.getString(R.string.no_app_usage_file), ShadowToast.getTextOfLatestToast());

        // Two entries are sorted with the activity's own comparator, which is expected to put the
        // larger usage first.
        ArrayList<AppUsageEntry> entries = new ArrayList<>();
        entries.add(entry("com.example.small", 900));
        entries.add(entry("com.example.large", 1536));
        java.util.Collections.sort(entries, activity.appUsageComparator);
        activity.usageAdapter.setItems(entries);
        ListView list = activity.findViewById(R.id.app_usage_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("com.example.large", ((TextView) row.findViewById(R.id.app_label)).getText().toString());
        // 1536 bytes is 1.5 × 1024, so it prints as 1.50 KB; 900 is under 1024 and stays in bytes.
        assertEquals("    1.50 KB", ((TextView) row.findViewById(R.id.app_usage)).getText().toString());
        row = list.getAdapter().getView(1, null, list);
        assertEquals("  900.00  B", ((TextView) row.findViewById(R.id.app_usage)).getText().toString());

        // The position argument picks the entry, not the view: row is the second view, but
        // position 0 is the large app.
        list.performItemClick(row, 0, 0);
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.large", details.getDataString());
    }

    /**
     * Builds an entry using the package name as its label, with a flat colour as its icon so rows
     * can be inflated.
     */
    private static AppUsageEntry entry(String name, long bytes) {
        AppUsageEntry entry = new AppUsageEntry();
        entry.appName = name;
        entry.label = name;
        entry.icon = new ColorDrawable(0xFF00FF00);
        entry.usageBytes = bytes;
        return entry;
    }
}
