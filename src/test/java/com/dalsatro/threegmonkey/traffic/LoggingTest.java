/*
 * Tests for the logging service that work through the settings screen and system broadcasts. Host
 * runs the services the app starts and returns their actions, and shadows supply the alarm manager
 * and the byte counters. setUp opens settings and drains the services started so far; clickLogging
 * then toggles logging and requires the change-state action to be started. Alarms are found by
 * their repeat interval, and broadcasts are delivered by idling the main looper before any check.
 */
package com.dalsatro.threegmonkey.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dalsatro.threegmonkey.AppInstance;
import com.dalsatro.threegmonkey.Host;
import com.dalsatro.threegmonkey.Screen;
import com.dalsatro.threegmonkey.ThreegmonkeySettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The logger's state, its alarms, clock changes and the screen and Wi-Fi receivers. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    /**
     * The service action that toggling logging in settings must start.
     */
    private static final String CHANGE_STATE = "com.dalsatro.threegmonkey.intent.ACTION_CHANGE_SERVICE_STATE";
    /**
     * Host gives access to the application and runs the services it has started.
     */
    private final Host host = new Host();
    private ShadowAlarmManager alarms;
    private ThreegmonkeySettings settings;

    @Before
    public void setUp() throws Exception {
        // The alarm manager's shadow lists scheduled alarms and can fire them.
        alarms = shadowOf(host.app.getSystemService(AlarmManager.class));
        settings = Screen.openSettings(new Intent(host.app, ThreegmonkeySettings.class));
        // Drains the services started by opening settings, so a later runStartedServices returns
        // only what the test itself caused.
        host.runStartedServices();
    }

    /**
     * Each call flips logging, so a first call turns it on and a second turns it off.
     */
    private void clickLogging() throws Exception {
        Screen.clickPreference(settings, "stats_check_type_cb");
        assertTrue(host.runStartedServices().contains(CHANGE_STATE));
    }

    /**
     * Only rx is set and tx is zeroed, so the recorded sums can be checked against the rx values
     * alone.
     */
    private void setCounters(int mobile, int total) {
        ShadowTrafficStats.setMobileRxBytes(mobile);
        ShadowTrafficStats.setMobileTxBytes(0);
        ShadowTrafficStats.setTotalRxBytes(total);
        ShadowTrafficStats.setTotalTxBytes(0);
    }

    /**
     * sendBroadcast only queues the intent; idling the main looper delivers it to the receivers
     * before the caller checks anything.
     */
    private void broadcast(Intent intent) {
        host.app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first alarm with the given repeat interval, or null. Callers read triggerAtTime
     * directly, so a missing alarm fails the test with a NullPointerException.
     */
    private ScheduledAlarm alarmWithInterval(long interval) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.interval == interval) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void loggingOnSchedulesAndRegistersAndOffTearsDown() throws Exception {
        // With log_timing set to "2", the checks below expect the logging alarm to repeat every
        // four hours.
        settings.onPreferenceChange(settings.findPreference("log_timing"), "2");
        host.runStartedServices();
        clickLogging();

        // The next whole hour, where the logging alarm should first fire.
        Calendar nextHour = Calendar.getInstance();
        nextHour.set(Calendar.MINUTE, 0);
        nextHour.set(Calendar.SECOND, 0);
        nextHour.set(Calendar.MILLISECOND, 0);
        nextHour.add(Calendar.HOUR_OF_DAY, 1);
        // Exactly two alarms are expected: the logging alarm and the daily midnight alarm.
        assertEquals(2, alarms.getScheduledAlarms().size());
        long hourlyStart = alarmWithInterval(4 * AlarmManager.INTERVAL_HOUR).triggerAtTime;
        // Compared in whole seconds, so milliseconds of drift between the two clock reads do not
        // matter.
        assertEquals(nextHour.getTimeInMillis() / 1000, hourlyStart / 1000);
        Calendar midnight = Calendar.getInstance();
        midnight.setTimeInMillis(alarmWithInterval(AlarmManager.INTERVAL_DAY).triggerAtTime);
        // Hour plus minute is zero only at 00:00.
        assertEquals(0, midnight.get(Calendar.HOUR_OF_DAY) + midnight.get(Calendar.MINUTE));
        // While logging is on, the screen-off and Wi-Fi receivers are registered and the telephony
        // listener is a DataActivityListener.
        assertFalse(shadowOf(host.app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        assertFalse(shadowOf(host.app).getReceiversForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)).isEmpty());
        assertTrue(shadowOf(host.app.getSystemService(TelephonyManager.class)).getListener() instanceof DataActivityListener);

        // The second click turns logging off: alarms are cancelled, receivers are dropped and the
        // service stops.
        clickLogging();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)).isEmpty());
        assertFalse(host.isRunning(TrafficLoggingService.class));
    }

    @Test
    public void loggingStartedAfter23SetsTheDailyAlarmForTheComingMidnight() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        long day = AlarmManager.INTERVAL_DAY, half = day / 2;
        // a zone where it is now 23:30
        long offset = (day - 1800000 - System.currentTimeMillis() % day + half) % day - half;
        // For example, at 10:00 UTC the offset is (24h - 0.5h - 10h + 12h) mod 24h - 12h = -10.5h,
        // and 10:00 - 10:30 is 23:30; the +half, mod, -half steps fold the offset into -12h..12h.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "23:30"));
        try {
            clickLogging();
            // At 23:30 the hourly alarm's next hour is the coming midnight, and the daily alarm
            // must use that same midnight rather than the one a day later.
            long comingMidnight = alarmWithInterval(AlarmManager.INTERVAL_HOUR).triggerAtTime;
            assertEquals(comingMidnight, alarmWithInterval(AlarmManager.INTERVAL_DAY).triggerAtTime);
        } finally {
            // The default zone is restored even on failure, because the zone is global to the test
            // process.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void autoOffKeepsTheScreenReceiverWhenLoggingIsOff() throws Exception {
        // Turning on auto-off alone starts the service with a screen-on receiver but schedules no
        // alarms.
        settings.onPreferenceChange(settings.findPreference("auto_off_when_screen_off"), true);
        host.runStartedServices();
        assertTrue(host.isRunning(TrafficLoggingService.class));
        assertFalse(shadowOf(host.app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // a tap on the usage widget stops the service, which lets its receiver go
        host.app.startService(new Intent("com.dalsatro.threegmonkey.intent.ACTION_TAP_INFO_APPWIDGET").setPackage(host.app.getPackageName()));
        // Running the tap intent stops the service, and with it the screen receiver is
        // unregistered.
        host.runStartedServices();
        assertFalse(host.isRunning(TrafficLoggingService.class));
        assertTrue(shadowOf(host.app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_ON)).isEmpty());
    }

    @Test
    public void hourlyAlarmWritesTheCountersSinceTheLastLog() throws Exception {
        clickLogging();
        // Counters of 3000 mobile and 5000 total; the screen-off broadcast records them as pending
        // usage.
        setCounters(3000, 5000);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));

        // Firing the hourly alarm sends a broadcast that, once delivered, starts the write-log
        // service.
        alarms.fireAlarm(alarmWithInterval(AlarmManager.INTERVAL_HOUR));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.runStartedServices().contains("com.dalsatro.threegmonkey.intent.ACTION_WRITE_LOG"));

        Calendar hour = Calendar.getInstance();
        hour.set(Calendar.MINUTE, 0);
        hour.set(Calendar.SECOND, 0);
        hour.set(Calendar.MILLISECOND, 0);
        ArrayList<TrafficLog> logs = new TrafficRepository(host.app).getHourlyLogs();
        assertEquals(1, logs.size());
        // The row is stamped at the start of the current hour and holds the whole counters, since
        // there was no earlier log.
        assertEquals(hour.getTimeInMillis(), logs.get(0).timestamp);
        assertEquals(3000, logs.get(0).mobileRx);
        assertEquals(5000, logs.get(0).totalRx);
        // After the write, the pending usage snapshot is empty.
        assertTrue(AppInstance.getInstance().takeUsageSnapshot(false).isEmpty());

        // A second round within the same hour still leaves a single hourly row.
        setCounters(4000, 7000);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        alarms.fireAlarm(alarmWithInterval(AlarmManager.INTERVAL_HOUR));
        shadowOf(Looper.getMainLooper()).idle();
        host.runStartedServices();
        assertEquals(1, new TrafficRepository(host.app).getHourlyLogs().size());
    }

    @Test
    public void clockChangeRestartsTheLoggerOnlyWhileLogging() throws Exception {
        // While logging is off, a clock change starts no service.
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(host.runStartedServices().isEmpty());

        clickLogging();
        // The hourly alarm is cancelled, so the second alarm counted afterwards can only come from
        // the restart the zone change triggers.
        host.app.getSystemService(AlarmManager.class).cancel(alarmWithInterval(AlarmManager.INTERVAL_HOUR).operation);
        broadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        assertEquals("[com.dalsatro.threegmonkey.intent.ACTION_RESTART_LOGGER]", host.runStartedServices().toString());
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void screenAndWifiReceiversRecordTheCounters() throws Exception {
        // Auto on and off are saved so that screen broadcasts record the counters.
        ThreegmonkeySettings.saveSetting(host.app, "auto_off_when_screen_off", true);
        ThreegmonkeySettings.saveSetting(host.app, "auto_on_when_screen_on", true);
        clickLogging();
        setCounters(3000, 5000);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Screen-off adds the 3000 bytes of mobile rx to the monthly figure.
        assertEquals(3000, AppInstance.getInstance().getTrafficUsage().getMonthlyBytes());

        setCounters(3500, 6000);
        // Wi-Fi turning on records nothing, so the figure stays at 3000; Wi-Fi disabling records
        // the new mobile count, 3500.
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertEquals(3000, AppInstance.getInstance().getTrafficUsage().getMonthlyBytes());
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLING));
        assertEquals(3500, AppInstance.getInstance().getTrafficUsage().getMonthlyBytes());

        // the device restarted: its counters begin again from zero
        setCounters(200, 400);
        // Counters below the last reading are counted from zero: 3500 + 200 = 3700 mobile and 6000
        // + 400 = 6400 total.
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(3700, AppInstance.getInstance().getTrafficUsage().getMonthlyBytes());
        TrafficLog recorded = AppInstance.getInstance().takeUsageSnapshot(false);
        assertEquals(3700, recorded.mobileRx);
        assertEquals(6400, recorded.totalRx);
    }
}
