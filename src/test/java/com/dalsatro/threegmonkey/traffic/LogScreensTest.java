package com.dalsatro.threegmonkey.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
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

/** Jobs 10 to 12: the log screen, the log detail and the tripmeter. */
@RunWith(RobolectricTestRunner.class)
public class LogScreensTest {
    private static final long MB = 1048576L;
    private final Context context = RuntimeEnvironment.getApplication();

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static TrafficLog log(long timestamp, long mobileRx, long totalRx) {
        TrafficLog log = new TrafficLog();
        log.timestamp = timestamp;
        log.mobileRx = mobileRx;
        log.totalRx = totalRx;
        return log;
    }

    private String startedActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getComponent().getClassName();
    }

    @Test
    public void eulaNeedsTheBoxAndIsNotShownAgainOnceAccepted() {
        ActivityController<TrafficLogActivity> controller = Robolectric.buildActivity(TrafficLogActivity.class).setup();
        EulaDialog eula = Screen.dialog(EulaDialog.class);
        View accept = eula.findViewById(R.id.acceptButton);
        assertFalse(accept.isEnabled());
        ((CheckBox) eula.findViewById(R.id.eulaCheckBox)).performClick();
        assertTrue(accept.isEnabled());
        accept.performClick();
        assertFalse(eula.isShowing());
        assertTrue(context.getSharedPreferences("threegPref", 0).getBoolean("acceptEula", false));

        controller.pause().resume();
        assertFalse(eula.isShowing());
    }

    @Test
    public void decliningTheEulaClosesTheScreen() {
        TrafficLogActivity activity = Robolectric.buildActivity(TrafficLogActivity.class).setup().get();
        Screen.dialog(EulaDialog.class).findViewById(R.id.dont_accept_button).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usageFiguresFollowTheTabAndTheLimits() {
        ThreegmonkeySettings.saveSetting(context, "acceptEula", true);
        ThreegmonkeySettings.saveSetting(context, "monthly_limit", MB / 2);
        ThreegmonkeySettings.saveSetting(context, "month_start_day", 5);
        new DailyTrafficLog(context).insertLog(log(System.currentTimeMillis() - 1000, MB, 3 * MB));

        TrafficLogActivity activity = Robolectric.buildActivity(TrafficLogActivity.class).setup().get();
        Date[] period = TrafficRepository.getMonthRange();
        SimpleDateFormat format = new SimpleDateFormat(activity.getString(R.string.period_date_format));
        assertTrue(text(activity, R.id.monthly_stats_title).contains(
                format.format(period[0]) + " - " + format.format(period[1])));
        assertEquals(5, new GregorianCalendar() {{ setTime(period[0]); }}.get(Calendar.DAY_OF_MONTH));

        assertEquals("200%:     1.00MB", text(activity, R.id.monthly_stats_value));
        assertEquals(activity.getResources().getColor(R.color.over_limit_text_color),
                ((TextView) activity.findViewById(R.id.monthly_stats_value)).getCurrentTextColor());
        assertEquals("  0%:     1.00MB", text(activity, R.id.three_days_stats));
        assertEquals(activity.getResources().getColor(R.color.safe_limit_text_color),
                ((TextView) activity.findViewById(R.id.three_days_stats)).getCurrentTextColor());
        assertEquals("     1.00MB", text(activity, R.id.week_stats));
        ListView days = activity.findViewById(R.id.daily_usage_list);
        assertEquals(7, days.getAdapter().getCount());
        View yesterday = days.getAdapter().getView(1, null, days);
        assertEquals("   1.00 MB", ((TextView) yesterday.findViewById(R.id.rx_text)).getText().toString());

        activity.findViewById(R.id.wifi_tab_button).performClick();
        assertEquals("     2.00MB", text(activity, R.id.monthly_stats_value));
        assertEquals("     2.00MB", text(activity, R.id.week_stats));
        yesterday = days.getAdapter().getView(1, null, days);
        assertEquals("   2.00 MB", ((TextView) yesterday.findViewById(R.id.total_text)).getText().toString());
        activity.findViewById(R.id.total_tab_button).performClick();
        assertEquals("     3.00MB", text(activity, R.id.three_days_stats));
    }

    @Test
    public void buttonsOpenTheirScreensAndTheToggleSaysWhatItAskedFor() {
        ThreegmonkeySettings.saveSetting(context, "acceptEula", true);
        new Host().setMobileData(false);
        TrafficLogActivity activity = Robolectric.buildActivity(TrafficLogActivity.class).setup().get();

        activity.findViewById(R.id.help_button).performClick();
        assertTrue(Screen.show(activity).contains(activity.getString(R.string.help_text)));
        activity.findViewById(R.id.settings_button).performClick();
        assertEquals(ThreegmonkeySettings.class.getName(), startedActivity());
        activity.findViewById(R.id.log_detail_button).performClick();
        assertEquals(TrafficLogDetailActivity.class.getName(), startedActivity());
        activity.findViewById(R.id.tripmeter_button).performClick();
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity", startedActivity());

        activity.findViewById(R.id.mobile_toggle_button).performClick();
        assertEquals(activity.getString(R.string.enable_mobile), ShadowToast.getTextOfLatestToast());
    }
}
