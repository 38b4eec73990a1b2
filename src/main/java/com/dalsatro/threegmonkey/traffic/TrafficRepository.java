/*
 * Reads and writes traffic usage through the HourlyTrafficLog and DailyTrafficLog stores, and
 * turns them into day, recent, month and per-period totals. Hourly logs are summed into daily rows
 * stamped at the midnight that ends the day they cover. Readers sum daily rows, often adding
 * today's hourly logs plus a live snapshot from AppInstance. Billing periods start on the
 * month_start_day setting, clamped to each month's length. Every call opens new store objects on
 * the held Context.
 */
package com.dalsatro.threegmonkey.traffic;

import android.content.Context;

import com.dalsatro.threegmonkey.AppInstance;
import com.dalsatro.threegmonkey.traffic.log.DailyTrafficLog;
import com.dalsatro.threegmonkey.traffic.log.HourlyTrafficLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

public final class TrafficRepository {

    private final Context context;

    public TrafficRepository(Context context) {
        this.context = context;
    }

    /**
     * Rounded mean of each counter: 100 and 201 give 151. An empty list gives zeros, because 0/0
     * as a double is NaN and Math.round(NaN) is 0.
     */
    public static TrafficLog average(ArrayList logList) {
        int size = logList.size();
        // sumLogs returns a fresh log, so overwriting its fields leaves the inputs untouched. Its
        // timestamp stays 0.
        TrafficLog sum = sumLogs(logList);
        sum.mobileRx = Math.round((double) sum.mobileRx / size);
        sum.mobileTx = Math.round((double) sum.mobileTx / size);
        sum.totalRx = Math.round((double) sum.totalRx / size);
        sum.totalTx = Math.round((double) sum.totalTx / size);
        return sum;
    }

    /**
     * Sets the day of month to monthStartDay, or to the month's last day when the month is
     * shorter: 31 in April gives the 30th. Hours and smaller fields are left as they are.
     */
    private static void clampDay(Calendar calendar, int monthStartDay) {
        int dayMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int dayOfMonth = monthStartDay > dayMax ? dayMax : monthStartDay;
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    /**
     * Adds every log's counters into a new log with timestamp 0, so an empty list gives all zeros.
     * Every element must be a TrafficLog.
     */
    private static TrafficLog sumLogs(ArrayList logList) {
        TrafficLog sum = new TrafficLog();
        Iterator iterator = logList.iterator();
        while (iterator.hasNext()) {
            TrafficLog log = (TrafficLog) iterator.next();
            sum.addTotals(log);
        }
        return sum;
    }

    /**
     * Returns the current billing period, from 00:00 on its start day to one second before 00:00
     * on the next start day. Example with start day 10: on the 15th it runs from the 10th of this
     * month to 23:59:59 on the 9th of next month. On the 5th it runs from the 10th of last month
     * to the 9th of this month.
     */
    public static Date[] getMonthRange() {
        int monthStartDay = (Integer) AppInstance.getInstance().settings.get("month_start_day");
        Calendar cal = Calendar.getInstance();
        int day = cal.get(Calendar.DAY_OF_MONTH);
        // A start day past this month's end starts the period on its last day, as clampDay does.
        if (Math.min(monthStartDay, cal.getActualMaximum(Calendar.DAY_OF_MONTH)) <= day) {
            // Do none
        } else {
            // Set to last month
            cal.add(Calendar.MONTH, -1);
            // Last month may be shorter than this one, so the start day is cut to its length; for
            // example 31 becomes 28 in February.
            int dateLimit = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (monthStartDay > dateLimit) {
                monthStartDay = dateLimit;
            }
        }
        // Set day
        clampDay(cal, monthStartDay);

        // Set time
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Date monthStartTime = cal.getTime();

        // Move to the start of the next period
        cal.add(Calendar.MONTH, 1);
        // The setting again: monthStartDay may hold last month's clamped day.
        clampDay(cal, (Integer) AppInstance.getInstance().settings.get("month_start_day"));
        // Substract 1 second
        Date monthEndTime = new Date(cal.getTimeInMillis() - 1000);
        return (new Date[]{monthStartTime, monthEndTime});
    }

    /**
     * Sums today's hourly logs, up to now, with the snapshot from takeUsageSnapshot(false)
     * appended to the list. Starting one second past midnight leaves out a log stamped exactly at
     * midnight.
     */
    private TrafficLog getTodayStats() {
        // Calclate beginning timestamp for today
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 1);
        calendar.set(Calendar.MILLISECOND, 0);
        long startDate = calendar.getTimeInMillis();
        ArrayList logArrayList = new HourlyTrafficLog(context).getLogs(startDate, System.currentTimeMillis());
        TrafficLog snap = AppInstance.getInstance().takeUsageSnapshot(false);
        logArrayList.add(snap);
        return sumLogs(logArrayList);
    }

    /**
     * Sums the hourly logs of the 24 hours before today's midnight into one daily row and inserts
     * it. The row is stamped with that midnight, the end of the day it covers. With no hourly
     * logs, the inserted row is all zeros.
     */
    public final void saveYesterdayLog() { // Calculate daily summary

        DailyTrafficLog dailyTrafficLog = new DailyTrafficLog(context);
        GregorianCalendar calendar = new GregorianCalendar();
        // Today's midnight.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long midnight = calendar.getTimeInMillis();
        HourlyTrafficLog hourlyTrafficLog = new HourlyTrafficLog(context);
        ArrayList logList = hourlyTrafficLog.getLogs(midnight - 86400000, midnight);
        TrafficLog yesterdayLog = sumLogs(logList);
        yesterdayLog.timestamp = midnight;
        dailyTrafficLog.insertLog(yesterdayLog);
    }

    /**
     * Deletes hourly logs only, from time 0 up to the given timestamp.
     */
    public final void clearLogsBefore(long timestamp) {
        new HourlyTrafficLog(context).deleteLogs(0, timestamp);
    }

    public final void clearLogsBetween(long start, long end) {
        new HourlyTrafficLog(context).deleteLogs(start, end);
        new DailyTrafficLog(context).deleteLogs(start, end);
    }

    /**
     * Writes the mobile counters into the daily row stamped exactly at timestamp. An existing row
     * keeps its non-mobile share: total 500 with mobile 200, updated to mobile 300, gives total
     * 600. Without such a row, a new one is inserted whose totals equal the mobile values.
     */
    public final void recordTraffic(long timestamp, long mobileRx, long mobileTx) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(timestamp);
        TrafficLog trafficLog = new TrafficLog();
        trafficLog.timestamp = calendar.getTimeInMillis();
        trafficLog.mobileRx = mobileRx;
        trafficLog.mobileTx = mobileTx;

        DailyTrafficLog dailyTrafficLog = new DailyTrafficLog(context);
        ArrayList logList = dailyTrafficLog.getLogs(timestamp, timestamp);
        if (logList.size() > 0) {
            TrafficLog log = ((TrafficLog) logList.get(0));
            trafficLog.totalRx = log.totalRx + mobileRx - log.mobileRx;
            trafficLog.totalTx = log.totalTx + mobileTx - log.mobileTx;
            dailyTrafficLog.updateLog(trafficLog);
        } else {
            trafficLog.totalRx = mobileRx;
            trafficLog.totalTx = mobileTx;
            dailyTrafficLog.insertLog(trafficLog);
        }
    }

    public final void addLog(TrafficLog trafficLog) {
        new HourlyTrafficLog(context).insertLog(trafficLog);
    }

    /**
     * Fill missing daily logs of the last three days from the hourly logs
     */
    public final void fillDailyLogs(Calendar today) {

        DailyTrafficLog dailyTrafficLog = new DailyTrafficLog(context);
        HourlyTrafficLog hourlyTrafficLog = new HourlyTrafficLog(context);
        TrafficLog sumLog = null;

        // Steps back three days, moving the caller's Calendar one day per pass, so it ends three
        // days earlier. Each window starts at the calendar's current time. A window gets a row
        // only when the daily store has none in it and hourly logs exist there. The sum is stamped
        // at the window's end, as saveYesterdayLog does.
        for (int i = 0; i < 3; i++) {
            ArrayList logList;
            // Check if the daily is in the DB
            long beginningTimestamp = today.getTimeInMillis();

            long endTimestamp = beginningTimestamp + 86400000;
            logList = dailyTrafficLog.getLogs(beginningTimestamp, endTimestamp);
            if (logList.size() == 0) {
                // If there is no record in the daily log
                logList = hourlyTrafficLog.getLogs(beginningTimestamp, endTimestamp);
                if (logList.size() > 0) {
                    sumLog = sumLogs(logList);
                    sumLog.timestamp = endTimestamp;
                    dailyTrafficLog.insertLog(sumLog);
                }
            }
            today.add(Calendar.DAY_OF_MONTH, -1);
        }
    }

    /**
     * Get the daily usage statistics 0: today 1: yesterday 6 days old
     */
    public final ArrayList getDailyStats() {

        DailyTrafficLog dailyTrafficLog = new DailyTrafficLog(context);
        long now = System.currentTimeMillis();
        // Retrieve six days TrafficLog
        ArrayList trafficLogList = new ArrayList();
        // Windows are rolling 24-hour spans ending at now minus i days, not calendar days. Each
        // window's rows are summed, or zeros are used if there are none. Today's stats then go in
        // at index 0, so the list holds seven logs.
        for (int i = 0; i < 6; i++) {
            TrafficLog dailyLog;
            ArrayList logList = dailyTrafficLog.getLogs(now - i * 86400000L - 86400000L, now - i * 86400000L);
            if (logList.size() > 0) {
                dailyLog = sumLogs(logList);
            } else {
                dailyLog = new TrafficLog();
            }
            trafficLogList.add(dailyLog);
        }
        // Add today's stats
        trafficLogList.add(0, getTodayStats());

        return trafficLogList;
    }

    /**
     * Get total usage of today and the two days before
     */
    public final TrafficLog getRecentTotal() {
        DailyTrafficLog dailyTrafficLog = new DailyTrafficLog(context);
        long now = System.currentTimeMillis();
        // Retrieve two days TrafficLog
        ArrayList trafficLogList = new ArrayList();
        // Two rolling 24-hour windows back from now plus today's stats are summed into one log
        // whose timestamp is 0.
        for (int i = 0; i < 2; i++) {
            TrafficLog dailyLog;
            ArrayList logList = dailyTrafficLog.getLogs(now - i * 86400000L - 86400000L, now - i * 86400000L);
            if (logList.size() > 0) {
                dailyLog = sumLogs(logList);
            } else {
                dailyLog = new TrafficLog();
            }
            trafficLogList.add(dailyLog);
        }
        // Add today's stats
        trafficLogList.add(0, getTodayStats());
        return sumLogs(trafficLogList);
    }

    /**
     * Get this month's stats
     */
    public final TrafficLog getMonthStats() {
        // Uses the daily rows from the period start up to now, plus today's hourly total and
        // snapshot.
        Date[] date = getMonthRange();
        DailyTrafficLog dailyTrafficLog = new DailyTrafficLog(context);
        ArrayList logList = dailyTrafficLog.getLogs(date[0].getTime(), System.currentTimeMillis());
        // Get hourly log for today;
        logList.add(getTodayStats());
        return sumLogs(logList);
    }

    /**
     * Groups every daily row into billing periods and returns one log per finished period, stamped
     * with its start. It relies on the rows coming in ascending timestamp order, and it adds into
     * the row objects themselves. Rows are compared by the day they cover, their stamp minus one
     * day. The period still running now is left out, and an empty store gives an empty list.
     */
    public final ArrayList getMonthlyLogs() {
        ArrayList logArrayList;
        DailyTrafficLog dailyTrafficLog = new DailyTrafficLog(context);
        logArrayList = dailyTrafficLog.getLogs(0, System.currentTimeMillis());
        TrafficLog sumLog = new TrafficLog();
        ArrayList monthlyLogList = new ArrayList();
        int size = logArrayList.size();
        if (size == 0) {
            return monthlyLogList;
        }

        int monthStartDay  = (Integer) AppInstance.getInstance().settings.get("month_start_day");
        TrafficLog aggregatedLog = (TrafficLog) logArrayList.get(0);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(aggregatedLog.timestamp);
        // Example with start day 10: a first row stamped 16 March covers 15 March, which is on or
        // past the 10th, so the period ends on 10 April. A row covering 5 March gives an end of 10
        // March.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        // when the current date is behind the starting date
        if(calendar.get(Calendar.DAY_OF_MONTH)>=monthStartDay){
            calendar.add(Calendar.MONTH, 1);
        }
        clampDay(calendar, monthStartDay);
        // calendar will have the first day plus one month
        long endTime = calendar.getTimeInMillis();

        for(int i=1;i<size;i++){
            TrafficLog trafficLog= (TrafficLog) logArrayList.get(i);
            if((trafficLog.timestamp-86400000)>=endTime){
                // Close the current period, stamped with its start
                GregorianCalendar tempCalendar=new GregorianCalendar();
                tempCalendar.setTimeInMillis(endTime);
                tempCalendar.add(Calendar.MONTH, -1);
                aggregatedLog.timestamp = tempCalendar.getTimeInMillis();
                monthlyLogList.add(aggregatedLog);
                // add can cap the day, for example from 28 Feb to 28 Mar. clampDay then restores a
                // start day of 31. Months with no records are skipped.
                do {
                    calendar.add(Calendar.MONTH, 1);
                    clampDay(calendar,monthStartDay);
                    endTime = calendar.getTimeInMillis();
                } while ((trafficLog.timestamp-86400000)>=endTime);
                // The row that crossed the boundary becomes the running total of the new period.
                aggregatedLog = trafficLog;
            }
            else{
                aggregatedLog.addTotals(trafficLog);
            }
        }
        // No more data comming. Residual trafficLog should be pushed into the list
        if(endTime < System.currentTimeMillis()){
            GregorianCalendar tempCalendar=new GregorianCalendar();
            tempCalendar.setTimeInMillis(endTime);
            tempCalendar.add(Calendar.MONTH, -1);
            aggregatedLog.timestamp = tempCalendar.getTimeInMillis();
            monthlyLogList.add(aggregatedLog);
        }
        return monthlyLogList;
    }

    /**
     * Returns all daily rows up to now with each stamp moved back one day, from the midnight
     * ending a day to the midnight starting it. Only the returned objects change; nothing is
     * written back.
     */
    public final ArrayList shiftLogsOneDay() {

        DailyTrafficLog dailyTrafficLog = new DailyTrafficLog(context);
        ArrayList logList = dailyTrafficLog.getLogs(0, System.currentTimeMillis());
        Iterator iterator = logList.iterator();
        while (iterator.hasNext()) {
            TrafficLog trafficLog = (TrafficLog) iterator.next();
            trafficLog.timestamp = (trafficLog.timestamp - 86400000);
        }
        return logList;
    }

    public final ArrayList getHourlyLogs() {
        return new HourlyTrafficLog(context).getLogs(0, System.currentTimeMillis());
    }
}
