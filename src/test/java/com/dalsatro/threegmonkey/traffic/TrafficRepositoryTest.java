/*
 * Tests for TrafficRepository's midnight roll-up, gap filling, purging, range deletion, grouping
 * into periods, recent sums, averaging and month range. Rows are written through HourlyTrafficLog
 * and DailyTrafficLog and then read back through the repository. Hourly rows stamp the end of
 * their hour, and daily rows stamp the midnight that closes their day, so day boundaries in the
 * checks are shifted by one. The log helper builds the rows here and in LogScreensTest.
 */
package com.dalsatro.threegmonkey.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalsatro.threegmonkey.ThreegmonkeySettings;
import com.dalsatro.threegmonkey.traffic.log.DailyTrafficLog;
import com.dalsatro.threegmonkey.traffic.log.HourlyTrafficLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/** The midnight work and the sums the screens and widgets show, over rows written through the stores. */
@RunWith(RobolectricTestRunner.class)
public class TrafficRepositoryTest {
    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 86400000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private final TrafficRepository repository = new TrafficRepository(context);
    /**
     * Read once per test instance, so all the relative stamps in a test share one clock reading.
     */
    private final long now = System.currentTimeMillis();

    /**
     * A row with only its timestamp, mobile rx and total rx set; every other counter keeps its
     * default. It is package-private so the screen tests can use it.
     */
    static TrafficLog log(long timestamp, long mobileRx, long totalRx) {
        TrafficLog log = new TrafficLog();
        log.timestamp = timestamp;
        log.mobileRx = mobileRx;
        log.totalRx = totalRx;
        return log;
    }

    private static long at(int year, int month, int day, int hour) {
        return new GregorianCalendar(year, month, day, hour, 0, 0).getTimeInMillis();
    }

    /**
     * Total rx is written as three times mobile rx, so totals can be checked as well, for example
     * 123 → 369.
     */
    private void hourly(long timestamp, long mobileRx) {
        new HourlyTrafficLog(context).insertLog(log(timestamp, mobileRx, 3 * mobileRx));
    }

    private void daily(long timestamp, long mobileRx) {
        new DailyTrafficLog(context).insertLog(log(timestamp, mobileRx, 3 * mobileRx));
    }

    private static long mobileRx(ArrayList<TrafficLog> logs, int index) {
        return logs.get(index).mobileRx;
    }

    @Test
    public void yesterdaysHoursBecomeOneDailyRowStampedAtMidnight() {
        // Today's midnight in the default zone.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long today = midnight.getTimeInMillis();
        hourly(today - DAY, 1000);      // stamps the hour before yesterday began
        hourly(today - DAY + 3600000, 100);
        hourly(today - 4 * 3600000, 20);
        hourly(today, 3);               // the last hour of yesterday

        // Rolls up the hourly rows after yesterday's first stamp up to today's midnight: 100 + 20
        // + 3 = 123. The 1000 row is excluded because it belongs to the day before.
        repository.saveYesterdayLog();

        // The single daily row is stamped at today's midnight.
        ArrayList<TrafficLog> days = new DailyTrafficLog(context).getLogs(today, today);
        assertEquals(1, days.size());
        assertEquals(123, days.get(0).mobileRx);
        assertEquals(369, days.get(0).totalRx);
    }

    @Test
    public void missingDaysAreFilledFromTheirHoursAndOldHoursPurged() {
        // A daily row stamped 10 March covers 9 March; the hours at 05:00 and 09:00 on 10 March
        // have no daily row yet.
        daily(at(2026, Calendar.MARCH, 10, 0), 7);
        hourly(at(2026, Calendar.MARCH, 9, 12), 20);   // its day already has a row
        hourly(at(2026, Calendar.MARCH, 10, 5), 50);
        hourly(at(2026, Calendar.MARCH, 10, 9), 5);

        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(at(2026, Calendar.MARCH, 10, 0));
        // Filling adds a row stamped 11 March holding 50 + 5 = 55. The 9 March hour is not added
        // again, so that day stays at 7.
        repository.fillDailyLogs(day);

        ArrayList<TrafficLog> days = new DailyTrafficLog(context).getLogs(0, at(2027, 0, 1, 0));
        assertEquals(2, days.size());
        assertEquals(at(2026, Calendar.MARCH, 10, 0), days.get(0).timestamp);
        assertEquals(7, mobileRx(days, 0));
        assertEquals(at(2026, Calendar.MARCH, 11, 0), days.get(1).timestamp);
        assertEquals(55, mobileRx(days, 1));

        // Removes hourly rows stamped before 10 March 05:00, leaving the 05:00 and 09:00 rows,
        // oldest first.
        repository.clearLogsBefore(at(2026, Calendar.MARCH, 10, 5));
        ArrayList<TrafficLog> hours = repository.getHourlyLogs();
        assertEquals(2, hours.size());
        assertEquals(at(2026, Calendar.MARCH, 10, 5), hours.get(0).timestamp);
    }

    @Test
    public void removingARangeDeletesItsHourlyAndDailyRows() {
        hourly(at(2026, Calendar.MAY, 1, 0), 1);
        hourly(at(2026, Calendar.MAY, 2, 0), 2);
        daily(at(2026, Calendar.MAY, 2, 0), 2);
        daily(at(2026, Calendar.MAY, 3, 0), 3);

        // One hourly row and one daily row survive the deletion of this range; the May 1 00:00
        // hour lies before it.
        repository.clearLogsBetween(at(2026, Calendar.MAY, 1, 1), at(2026, Calendar.MAY, 3, 0));

        assertEquals(1, repository.getHourlyLogs().size());
        // shiftLogsOneDay serves here to count the daily rows that remain.
        assertEquals(1, repository.shiftLogsOneDay().size());
    }

    @Test
    public void monthlyLogsGroupDaysIntoPeriodsFromTheStartDay() {
        // With a start day of 10, each period runs from the 10th of one month to the 10th of the
        // next.
        ThreegmonkeySettings.saveSetting(context, "month_start_day", 10);
        daily(at(2025, Calendar.JANUARY, 6, 0), 1);     // 5 Jan: the period that ends on 10 Jan
        daily(at(2025, Calendar.JANUARY, 20, 0), 10);
        daily(at(2025, Calendar.JANUARY, 25, 0), 20);
        daily(at(2025, Calendar.FEBRUARY, 12, 0), 100);
        daily(at(2025, Calendar.MAY, 15, 0), 1000);     // after two months without records
        daily(at(2025, Calendar.MAY, 20, 0), 2000);

        // 20 and 25 January give 10 + 20 = 30 from 10 January, 12 February gives 100, and May
        // gives 3000 from 10 May. March and April have no rows and get no entries, so there are
        // four groups.
        ArrayList<TrafficLog> months = repository.getMonthlyLogs();

        assertEquals(4, months.size());
        assertEquals(at(2024, Calendar.DECEMBER, 10, 0), months.get(0).timestamp);
        assertEquals(1, mobileRx(months, 0));
        assertEquals(at(2025, Calendar.JANUARY, 10, 0), months.get(1).timestamp);
        assertEquals(30, mobileRx(months, 1));
        assertEquals(at(2025, Calendar.FEBRUARY, 10, 0), months.get(2).timestamp);
        assertEquals(100, mobileRx(months, 2));
        assertEquals(at(2025, Calendar.MAY, 10, 0), months.get(3).timestamp);
        assertEquals(3000, mobileRx(months, 3));
    }

    @Test
    public void recentDaysAndTheMonthSumTodayWithTheDailyRows() {
        // The period is taken before any rows are written.
        Date[] period = TrafficRepository.getMonthRange();
        hourly(now - 1000, 1);
        daily(now - 1000, 10);               // yesterday's row, stamped at today's midnight
        daily(now - DAY - 1000, 100);
        daily(now - 5 * DAY - 1000, 1000);
        daily(now - 6 * DAY - 1000, 10000);  // older than the seven days shown

        // Seven days, newest first: index 0 is today, from the hourly row (1), then 10, 100, an
        // empty day as 0, and 1000 at index 6. The 10000 row falls outside the seven days.
        ArrayList<TrafficLog> days = repository.getDailyStats();
        assertEquals(7, days.size());
        assertEquals(1, mobileRx(days, 0));
        assertEquals(10, mobileRx(days, 1));
        assertEquals(100, mobileRx(days, 2));
        assertEquals(0, mobileRx(days, 3));
        assertEquals(1000, mobileRx(days, 6));

        // Today and the two days before it: 1 + 10 + 100 = 111.
        assertEquals(111, repository.getRecentTotal().mobileRx);

        // A row stamped at the period's start covers the day before, so the month must leave out
        // its 100000. It includes at least today's 1 and the 10 stamped today; how many older rows
        // count depends on where the period begins.
        daily(period[0].getTime(), 100000);  // the last day before the period
        long month = repository.getMonthStats().mobileRx;
        assertTrue(month >= 11 && month < 100000);
    }

    @Test
    public void averageRoundsEachCounterAndAnEmptyListGivesZero() {
        // Each counter is averaged and rounded: (100 + 201) / 2 = 150.5 → 151, and (300 + 400) / 2
        // = 350. An empty list gives zero.
        ArrayList<TrafficLog> logs = new ArrayList<>();
        logs.add(log(0, 100, 300));
        logs.add(log(0, 201, 400));
        TrafficLog average = TrafficRepository.average(logs);
        assertEquals(151, average.mobileRx);
        assertEquals(350, average.totalRx);
        assertEquals(0, TrafficRepository.average(new ArrayList()).mobileRx);
        // (100 + 201 + 8999999700) / 3 = 3000000000.33, which rounds to 3000000000 and needs long
        // arithmetic throughout.
        logs.add(log(0, 8999999700L, 0));
        assertEquals(3000000000L, TrafficRepository.average(logs).mobileRx);
    }

    @Test
    public void aStartDayPastTheMonthsEndStartsOnItsLastDay() {
        // No month has a day past 31, so each period starts on the last day of any shorter month.
        ThreegmonkeySettings.saveSetting(context, "month_start_day", 31);
        Date[] period = TrafficRepository.getMonthRange();

        Calendar start = Calendar.getInstance();
        start.setTime(period[0]);
        Calendar next = Calendar.getInstance();
        // One second past the period's end lands at 00:00 on the next period's start, which is
        // also the last day of that month.
        next.setTimeInMillis(period[1].getTime() + 1000);
        assertEquals(start.getActualMaximum(Calendar.DAY_OF_MONTH), start.get(Calendar.DAY_OF_MONTH));
        assertEquals(next.getActualMaximum(Calendar.DAY_OF_MONTH), next.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, next.get(Calendar.HOUR_OF_DAY));
        assertTrue(period[0].getTime() <= now && now <= period[1].getTime());
    }
}
