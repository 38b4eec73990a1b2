/*
 * Runs traffic logging and the usage widget as a started service whose work is chosen by the
 * intent action in onStartCommand. The change-state request either sets up logging or tears it
 * down. Setup means repeating alarms, screen and Wi-Fi receivers and, for check type 2, a
 * data-activity listener. The alarms return through TrafficLoggingReceiver as write-log requests.
 * Each one stores at most one usage snapshot per full hour in TrafficRepository. At midnight it
 * also saves the previous day, prunes old hourly logs and reloads usage. The receiver fields and
 * phone listener are the state shared by setup, teardown and onDestroy. Widget rendering and the
 * reflective mobile-data toggles are static and need only a Context.
 */
package com.dalsatro.threegmonkey.traffic;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dalsatro.threegmonkey.AppInstance;
import com.dalsatro.threegmonkey.R;
import com.dalsatro.threegmonkey.StatsCache;
import com.dalsatro.threegmonkey.ThreegmonkeyService;
import com.dalsatro.util.ToastHelper;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TrafficLoggingService extends Service {
    
    /* Traffic logging interval (msec). */
    private static final long INTERVAL_DAILY = AlarmManager.INTERVAL_DAY;
    private static final long INTERVAL_HOURLY = AlarmManager.INTERVAL_HOUR;
	private static final long INTERVAL_4_HOURS = AlarmManager.INTERVAL_HOUR * 4;
	private static final long INTERVAL_2_HOURS = AlarmManager.INTERVAL_HOUR * 2;
	
    /**
     * Both alarm IDs are 0, but the PendingIntents stay distinct because their intent actions
     * differ, and actions take part in PendingIntent matching.
     */
    private static final int DAILY_LOG_ALARM_ID = 0;
    private static final int HOURLY_LOG_ALARM_ID = 0;
    
    /**
     * Written fully qualified because the nested ScreenStateReceiver declared below shadows the
     * package-level class of that name inside this class.
     */
    private com.dalsatro.threegmonkey.traffic.ScreenStateReceiver screenReceiver;
    private WifiStateReceiver wifiReceiver;
    /**
     * Created once so that the same object is passed to listen() when starting and when stopping;
     * TelephonyManager only stops a listener it gets back as the same instance.
     */
    private final PhoneStateListener phoneStateListener = new DataActivityListener(this);
    
    
    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override
    public void onDestroy() {
        stopPhoneStateListening();
        // Teardown sets both receiver fields to null whenever it unregisters them, so a non-null
        // field here means the receiver is still registered.
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        super.onDestroy();
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        
        // Returns null because the service only works through startService intents and cannot be
        // bound.
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        // When Android restarts this START_STICKY service after killing it, the intent is null.
        // Treating that as a change-state request re-applies the state from the settings.
        String action = (intent == null ? "com.dalsatro.threegmonkey.intent.ACTION_CHANGE_SERVICE_STATE" : intent.getAction());
        
        if (action.equals("com.dalsatro.threegmonkey.intent.ACTION_CHANGE_SERVICE_STATE")) {
            
            if (AppInstance.isStatsCheckByType()) {
                
                //start hourly/daily stats
                startHourlyLog();
                
                // Both registrations check for an existing receiver first, so a repeated
                // change-state request does not register a second copy.
                registerScreenReceiver();

                if (wifiReceiver == null) {
                    wifiReceiver = new WifiStateReceiver(this);
                    IntentFilter wifiFilter = new IntentFilter();
                    wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
                    registerReceiver(wifiReceiver, wifiFilter);
                }
                
                int startType = ((Integer) AppInstance.getInstance().settings
                                 .get("stats_check_type"))
                .intValue();
                // Only check type 2 listens for data activity through DataActivityListener; any
                // other type unregisters it, so switching away from type 2 stops the callbacks.
                if (startType == 2) {
                    TelephonyManager telephonyManager;
                    telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_DATA_ACTIVITY);
                } else {
                    // Stop listening for other check types
                    stopPhoneStateListening();
                }
            } else {
                // Teardown turns off alarms and the listener before the receivers. The
                // IllegalArgumentException that unregisterReceiver throws for an unregistered
                // receiver is caught so the rest still runs.
                cancelLogAlarms();
                stopPhoneStateListening();
                if (screenReceiver != null) {
                    try {
                        unregisterReceiver(screenReceiver);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    
                    // Nulling the field lets a later setup register afresh and keeps onDestroy
                    // from unregistering twice.
                    screenReceiver = null;
                }
                if (wifiReceiver != null) {
                    try {
                        unregisterReceiver(wifiReceiver);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    
                    wifiReceiver = null;
                }

                // With logging off, the screen receiver is kept only for the auto-off feature;
                // with neither feature in use the service stops itself.
                if (AppInstance.isAutoOffWhenScreenOff()) {
                	registerScreenReceiver();
                } else {
                	stopSelf();
                }
            }

            // Refreshes the widgets after either branch, so they switch between live figures and
            // the placeholder layout right away.
            updateWidgets(getApplicationContext());

        } else if (action.equals("com.dalsatro.threegmonkey.intent.ACTION_RESTART_LOGGER")) {

            if (AppInstance.isStatsCheckByType()) {
                // Re-arms the alarms so the next one falls on a full hour of the changed clock.
                startHourlyLog();
            }
            
        } else if (action.equals("com.dalsatro.threegmonkey.intent.ACTION_WRITE_LOG")) {

            // Truncates the current time to the start of its hour, e.g. a write at 14:00:03.120 is
            // logged as 14:00:00.000. Every write in the same hour therefore gets the same key.
            GregorianCalendar logTime = new GregorianCalendar();
            logTime.set(GregorianCalendar.MINUTE, 0);
            logTime.set(GregorianCalendar.SECOND, 0);
            logTime.set(GregorianCalendar.MILLISECOND, 0);
            
            AppInstance instance = AppInstance.getInstance();
            
            long logTimeMillis = logTime.getTimeInMillis();
            // A second write within the same hour, such as a duplicate alarm or a restart, matches
            // the stored time and is skipped.
            if (logTimeMillis != instance.getLastUpdateTime()) {
                instance.setLastUpdateTime(logTimeMillis);
                
                TrafficLog log = instance.takeUsageSnapshot(true);
                // The snapshot's own timestamp is replaced by the hour boundary so stored logs
                // line up on full hours.
                log.timestamp = logTimeMillis;
                TrafficRepository repository;
                
                repository = new TrafficRepository(getApplicationContext());
                repository.addLog(log);

                // midnight condition
                boolean midnight = logTime.get(GregorianCalendar.HOUR_OF_DAY) == 0;
                if (midnight) {
                    repository.saveYesterdayLog();
                }
                
                // The copy is taken before logTime is moved back by the log lifetime below, so
                // fillDailyLogs still gets the current hour.
                Calendar nearestPrevCal = Calendar.getInstance();
                nearestPrevCal.setTimeInMillis(logTime.getTimeInMillis());
                
                repository.fillDailyLogs(nearestPrevCal);

                if (midnight) {
                    // The lifetime setting is a count of days: with 7, a write at midnight of day
                    // D gives a border at midnight of day D-7, and clearLogsBefore gets that
                    // border.
                    int logLifeSpan = ((Integer) instance.settings.get("hourly_log_lifetime")).intValue();
                    logLifeSpan *= -1;
                    
                    logTime.add(GregorianCalendar.DATE, logLifeSpan);
                    long border = logTime.getTimeInMillis();
                    
                    repository.clearLogsBefore(border);

                    Context context = getApplicationContext();
                    // Usage is reloaded after the new day's log and the pruning, so the widgets
                    // redrawn next show the new day.
                    AppInstance.loadUsageFromContext(context);

                    updateWidgets(context);
                }
            }

        } else if (action.equals("com.dalsatro.threegmonkey.intent.ACTION_UPDATE_INFO_WIDGET")) {
            Context context = getApplicationContext();
            updateWidgets(context);
            
        } else if (action.equals("com.dalsatro.threegmonkey.intent.ACTION_TAP_INFO_APPWIDGET")) {
            Context context = getApplicationContext();
            String launchSetting = (String) AppInstance.getInstance().settings.get("info_widget_launch_setting");
            // Setting "0" opens TrafficLogActivity. Setting "1" first records the current
            // counters, when logging is on, then toggles mobile data. Any other value only reaches
            // the stop check.
            if (launchSetting.equals("0")) {
                Intent activityIntent = new Intent(getApplicationContext(), TrafficLogActivity.class);
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(activityIntent);
            } else if (launchSetting.equals("1")) {
                if (AppInstance.isStatsCheckByType())
                	applyLogState();
                
                ThreegmonkeyService.toggleMobileData(context);
            }

            // A tap can start the service when logging is off; it then stops again, since nothing
            // else needs it running.
            if (!AppInstance.isStatsCheckByType())
            	stopSelf();
        }
        
        // START_STICKY asks Android to restart the service after it is killed, with the null
        // intent handled at the top.
        return START_STICKY;
    }
    
    /**
     * Builds one usage row: bar style, usage text, percentage and colours. limitBytes is the
     * limit for that row, in bytes.
     */
    private static RemoteViews createUsageWidgetViews(WidgetColorScheme colors, long usageBytes, long limitBytes) {
        
        RemoteViews views = new RemoteViews("com.dalsatro.threegmonkey",
                R.layout.info_widget_remote);
        
        //Progress
        int progressId;
        // Codes 1 to 12 pick single-colour bars. Codes 1000 and 102 to 112 pick gradient bars. Any
        // other value falls back to the default bar layout.
        switch (colors.progress) {
            case 1:
                progressId = R.layout.prgress_monoblack_trans;
                break;
                
            case 2:
                progressId = R.layout.prgress_monowhite_trans;
                break;
                
            case 3:
                progressId = R.layout.prgress_monogray_trans;
                break;
                
            case 4:
                progressId = R.layout.prgress_monored_trans;
                break;
                
            case 5:
                progressId = R.layout.prgress_monogreen_trans;
                break;
                
            case 6:
                progressId = R.layout.prgress_monoblue_trans;
                break;
                
            case 7:
                progressId = R.layout.prgress_monomagenta_trans;
                break;
                
            case 8:
                progressId = R.layout.prgress_monoyellow_trans;
                break;
                
            case 9:
                progressId = R.layout.prgress_monocyan_trans;
                break;
                
            case 10:
                progressId = R.layout.prgress_monoorange_trans;
                break;
                
            case 11:
                progressId = R.layout.prgress_monodkgreen_trans;
                break;
                
            case 12:
                progressId = R.layout.prgress_monopurple_trans;
                break;
                
            case 1000:
                progressId = R.layout.prgress_gradgyr_trans;
                break;
                
            case 102:
                progressId = R.layout.prgress_gradwhite_gradgray;
                break;
                
            case 104:
                progressId = R.layout.prgress_gradred_gradgray;
                break;
                
            case 105:
                progressId = R.layout.prgress_gradgreen_gradgray;
                break;
                
            case 106:
                progressId = R.layout.prgress_gradblue_gradgray;
                break;
                
            case 107:
                progressId = R.layout.prgress_gradmagenta_gradgray;
                break;
                
            case 108:
                progressId = R.layout.prgress_gradyellow_gradgray;
                break;
                
            case 109:
                progressId = R.layout.prgress_gradcyan_gradgray;
                break;
                
            case 110:
                progressId = R.layout.prgress_gradorange_gradgray;
                break;
                
            case 111:
                progressId = R.layout.prgress_graddkgreen_gradgray;
                break;
                
            case 112:
                progressId = R.layout.prgress_gradpurple_gradgray;
                break;
                
            default:
                progressId = R.layout.prgress_default;
        }
        
        RemoteViews progresses = new RemoteViews("com.dalsatro.threegmonkey",
                progressId);
        views.addView(R.id.bar_layout, progresses);

        final String unit;
        final int unitBytes;
        // The unit is the largest of GB, MB or KB that the value reaches, using 1024-based sizes;
        // anything under 1 MB, including 0, shows as KB.
        if (usageBytes >= 1073741824L) {
            unit = "GB";
            unitBytes = 1073741824;
        } else if (usageBytes >= 1048576L) {
            unit = "MB";
            unitBytes = 1048576;
        } else {
            unit = "KB";
            unitBytes = 1024;
        }
        // The two decimals are truncated, not rounded. For example, 1610612736 bytes gives 1 whole
        // GB and a remainder of half a GB, shown as "   1.50GB".
        String usageText = String.format("%4d.%02d%s",
                (long) (usageBytes / unitBytes),
                (int) (((float) (usageBytes % unitBytes) / unitBytes) * 100),
                unit);
        views.setTextViewText(R.id.usage_text, usageText);
        
        // The percentage text is rounded; e.g. 1.5 GB used of a 2 GB limit gives " 75%".
        int parInt = (int) Math.round((float) usageBytes / limitBytes * 100);
        views.setTextViewText(R.id.par_text, String.format("%3d%s", parInt, "%"));
        views.setTextColor(R.id.par_text, colors.parText);
        
        int color = TrafficUsageConfigure.colorForUsage(colors, usageBytes, limitBytes);
        
        // The bar value is truncated while the text is rounded, so a ratio of 0.996 shows "100%"
        // over a bar at 99.
        int progressValue = (int) (((float) usageBytes / limitBytes) * 100);
        views.setProgressBar(R.id.par_progress, 100, progressValue, false);
        views.setTextColor(R.id.usage_text, color);
        
        views.setInt(R.id.frame_layout, "setBackgroundResource", WidgetColorScheme.frameDrawable(colors.frame));
        
        int alpha = Color.alpha(colors.background);
        // The background image depends only on the alpha of the background colour: 0 gives the
        // transparent rectangle, 1 to 254 the half one and 255 the filled one. The colour filter
        // then tints it with the full colour.
        views.setInt(R.id.background_image, "setImageResource", alpha == 0x00 ? R.drawable.rect_trans : (alpha < 0xFF ? R.drawable.rect_half : R.drawable.rect_fill));
        views.setInt(R.id.background_image, "setColorFilter", colors.background);
        
        return views;
    }
    
    /**
     * On screen on, this re-arms logging or else refreshes the widgets, and turns mobile data on
     * when auto-off is set. On screen off, it records the current counters and turns data off.
     */
    private final class ScreenStateReceiver extends BroadcastReceiver {

        ScreenStateReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

        	if (action.equals(Intent.ACTION_SCREEN_ON)) {

        		if (AppInstance.isStatsCheckByType()) {
        			startHourlyLog();
        		} else {
        			updateWidgets(getApplicationContext());
        		}
        		
        		if (AppInstance.isAutoOffWhenScreenOff()) {
	    			enableMobileData(context);
        		}

        	} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {

        		if (AppInstance.isStatsCheckByType()) {
		        	applyLogState();
        		}

        		if (AppInstance.isAutoOffWhenScreenOff()) {
        			disableMobileDataIfEnabled(context);
        		}
        	}

        }
    }

    /**
     * Reads the current counters and passes them to AppInstance.logTrafficStats only when the
     * reading is not empty.
     */
    public static void applyLogState() {
        TrafficLog stats = TrafficStatsReader.getCurrentStats();
        if (!stats.isEmpty()) {
            AppInstance.logTrafficStats(stats);
        }
    }

    public static void updateWidgets(Context context) {
        
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        ComponentName thisWidget = new ComponentName(context, TrafficUsageProvider.class);
        int[] ids = manager.getAppWidgetIds(thisWidget);
        
        // Does nothing when no widget of TrafficUsageProvider is placed.
        if (ids.length > 0) {

            // Tapping any widget sends ACTION_TAP_INFO_APPWIDGET back to this service;
            // FLAG_UPDATE_CURRENT reuses one PendingIntent for every update.
            Intent updateIntent = new Intent("com.dalsatro.threegmonkey.intent.ACTION_TAP_INFO_APPWIDGET").setPackage(context.getPackageName());
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, updateIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            
            RemoteViews views;
            // Usage rows are built only when the widget setting and logging are both on; otherwise
            // the plain layout shows dash placeholders.
            if (AppInstance.isWidgetEnabled() && AppInstance.isStatsCheckByType()) {
                views = new RemoteViews(context.getPackageName(),
                        R.layout.info_widget_provider_mock);
                WidgetColorScheme colorsTop = TrafficUsageConfigure.loadTopValues(context);
                WidgetColorScheme colorsBottom = TrafficUsageConfigure.loadBottomValues(context);

                AppInstance instance = AppInstance.getInstance();
                StatsCache usage = instance.getTrafficUsage();
                
                long monthLimitBytes = ((Long) instance.settings.get("monthly_limit")).longValue();
                long threeDaysLimitBytes = ((Long) instance.settings.get("threedays_limit")).longValue();
                
                long monthBytes = usage.getMonthlyBytes();
                long threeDaysBytes = usage.getThreeDaysBytes();

                // The top colour scheme goes with the monthly figures and the bottom scheme with
                // the three-day figures, each against its own limit setting.
                views.addView(R.id.monthly_layout, TrafficLoggingService.createUsageWidgetViews(colorsTop, monthBytes, monthLimitBytes));
                views.addView(R.id.threedays_layout, TrafficLoggingService.createUsageWidgetViews(colorsBottom, threeDaysBytes, threeDaysLimitBytes));

            } else {
                views = new RemoteViews(context.getPackageName(),
                        R.layout.info_widget_provider);
                
                views.setTextViewText(R.id.month_usage_text, "--.--MB");
                views.setTextViewText(R.id.month_par_text, "--%");
                views.setTextViewText(R.id.threedays_usage_text, "--.--MB");
                views.setTextViewText(R.id.threedays_par_text, "--%");
            }
            views.setOnClickPendingIntent(R.id.root_layout, pendingIntent);
            
            // One RemoteViews tree is sent to every placed widget, so all of them look the same.
            manager.updateAppWidget(ids, views);
        }
        
    }
    
    private void registerScreenReceiver() {
        // Avoid multiple registration
        if (screenReceiver == null) {
            screenReceiver = new com.dalsatro.threegmonkey.traffic.ScreenStateReceiver(this);

            IntentFilter screenFilter = new IntentFilter();
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenFilter.addAction(Intent.ACTION_SCREEN_ON);

            registerReceiver(screenReceiver, screenFilter);
        }
    }
    
    /**
     * Turns mobile data off when the usage limit is exceeded and shows a notice.
     * @param context the application context
     */
    public static void notifyMobileDataDisabled(Context context) {
        // The && only tries to turn data off once the limit is exceeded. The notice appears only
        // when data was on and the call succeeded.
        if (AppInstance.isLimitExceeded() &&
        		disableMobileDataIfEnabled(context)) {
            
            int messageId = R.string.disable_mobile_auto;
            ToastHelper.makeToast(context, messageId, Toast.LENGTH_LONG).show();
        }
    }

    private void startHourlyLog() {
        // Cancelling first means a repeated setup or restart replaces the alarms instead of adding
        // more.
        cancelLogAlarms();
        
        long interval = 0;
        int loggingInterval = ((Integer) AppInstance.getInstance().settings.get("log_timing")).intValue();
        
        // A log_timing of 1 repeats daily, 2 every four hours and 3 every two hours. Any other
        // value repeats hourly.
        switch (loggingInterval) {
            case 1:
                interval = AlarmManager.INTERVAL_DAY;
                break;
                
            case 2:
                interval = INTERVAL_4_HOURS;
                break;

            case 3:
                interval = INTERVAL_2_HOURS;
                break;

            default:
                interval = INTERVAL_HOURLY;
        }
        
        GregorianCalendar cal = new GregorianCalendar();
        // Truncates to the current hour, then adds one; e.g. 14:25 gives a first alarm at 15:00.
        cal.set(cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH),
                cal.get(GregorianCalendar.DATE), cal.get(GregorianCalendar.HOUR_OF_DAY), 0, 0);
        cal.add(GregorianCalendar.HOUR_OF_DAY, 1);
        
        long when = cal.getTimeInMillis();
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // An RTC alarm does not wake the device; if it is asleep, the alarm is delivered when it
        // next wakes, and the write-log step keys the log to the hour of that moment.
        am.setRepeating(AlarmManager.RTC, when, interval, getHourlyLogIntent());
        
        // Daily log at the next midnight, which the next full hour already is from 23:00
        if (cal.get(GregorianCalendar.HOUR_OF_DAY) != 0) {
            cal.add(GregorianCalendar.DATE, 1);
        }
        // From 14:25 the next hour is 15:00, so a day is added and the hour set to 0, giving the
        // coming midnight. From 23:40 the next hour is already 00:00, so no day is added.
        cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        when = cal.getTimeInMillis();
        
	    // The daily alarm uses RTC_WAKEUP, so it fires at midnight even while the device sleeps.
	    am.setRepeating(AlarmManager.RTC_WAKEUP, when, INTERVAL_DAILY, getDailyLogIntent());
        
    }
    
    private PendingIntent getDailyLogIntent() {
        
        // FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent. Each call returns a
        // fresh one whose intent still matches the alarms it is used to set or cancel.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), DAILY_LOG_ALARM_ID,
                new Intent("com.dalsatro.threegmonkey.intent.ACTION_DAILY_LOG"), PendingIntent.FLAG_CANCEL_CURRENT);
        
        return pendingIntent;
    }
    
    private PendingIntent getHourlyLogIntent() {
        
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), HOURLY_LOG_ALARM_ID,
                new Intent("com.dalsatro.threegmonkey.intent.ACTION_HOURLY_LOG"), PendingIntent.FLAG_CANCEL_CURRENT);
        
        return pendingIntent;
    }

    /**
     * Calls ConnectivityManager.setMobileDataEnabled(true) through reflection because the method
     * is not public API. Any failure is swallowed, so the caller cannot tell whether data came on.
     */
    static void enableMobileData(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            method.setAccessible(true); // Make the method callable
            method.invoke(cm, true);
        } catch (Exception e) {
            // Private API not accessible
        }
    }

    /**
     * Returns true only if reading the state reported data on and the reflective call to turn it
     * off succeeded. Data that was already off, or any exception, gives false.
     */
    static boolean disableMobileDataIfEnabled(Context context) {

        boolean triggered = false;
        boolean mobileDataEnabled;
        ConnectivityManager cm = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean)method.invoke(cm);

            if (mobileDataEnabled) {
                method = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
                method.setAccessible(true); // Make the method callable
                // turn "mobile data" off
                method.invoke(cm, false);

                triggered = true;
            }
        } catch (Exception e) {
            // Some problem accessible private API
            triggered = false;
        }

        return triggered;
    }

    /**
     * Each PendingIntent is rebuilt with the same request code and action, so it matches the alarm
     * set earlier.
     */
    private void cancelLogAlarms() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.cancel(getDailyLogIntent());
        am.cancel(getHourlyLogIntent());
    }
    
    /**
     * Passing LISTEN_NONE with the shared listener ends its callbacks. This is also called when
     * listening was never started, from onDestroy and for check types other than 2.
     */
    private void stopPhoneStateListening()
    {
        TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
}
