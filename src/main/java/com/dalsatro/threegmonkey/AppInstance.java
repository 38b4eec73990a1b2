/*
 * Application subclass that holds process-wide state through a static singleton: loaded settings,
 * a StatsCache of traffic byte counts, the current icon set and a last-update time. The
 * constructor publishes the instance. onCreate loads settings, creates the cache and calls
 * sendServiceStateChange, which refreshes usage and asks the service to react. Static helpers
 * reach settings and the cache through the singleton, so they only work after onCreate has run.
 * Methods here that read or write the cache's counters synchronize on the cache object itself.
 */
package com.dalsatro.threegmonkey;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.dalsatro.threegmonkey.icon.FileIconSet;
import com.dalsatro.threegmonkey.icon.IconSet;
import com.dalsatro.threegmonkey.icon.WidgetRenderer;
import com.dalsatro.threegmonkey.traffic.TrafficLog;
import com.dalsatro.threegmonkey.traffic.TrafficRepository;

import java.util.HashMap;

/**
 * 3Gのトラフィック使用量をログするアプリケーションを操作するクラス
 */
public class AppInstance extends Application {

	/** Singleton */
	private static AppInstance app;
	
    /**
     * Runs before onCreate, so getInstance returns this object from then on, but settings and
     * trafficStats stay null until onCreate assigns them.
     */
    public AppInstance() {
            super();
            app = this;
    }
    
    public static AppInstance getInstance() {
            return app;
    }

	/**
	 * アプリの状態が変化した際に呼び出す。<br />
	 * 通信使用量の読み込みを行い、サービスに状態変化を通知する
	 */
	public static void sendServiceStateChange(Context context) {

		// A nonzero stats_check_type takes the database path. Zero reads the counters on the
		// device directly.
		if (isStatsCheckByType()) {
			// データベースから読み取る
			AppInstance.loadUsageFromContext(context);
		} else {
			synchronized (app.trafficStats) {
				app.trafficStats.getTrafficInformationInTheLocalTerminal();
			}
		}

		// サービスに状態変化を通知する
		Intent intent = new Intent();
		// The intent names only an action, and setPackage limits its delivery to this app's own
		// service.
		intent.setAction("com.dalsatro.threegmonkey.intent.ACTION_CHANGE_SERVICE_STATE").setPackage(context.getPackageName());
		context.startService(intent);
	}

	public static void logTrafficStats(TrafficLog s) {
		synchronized (app.trafficStats) {
			app.trafficStats.sumTrafficBuildUpData(s);
		}
	}

	/**
	 * 一ヶ月間と3日間の通信使用量を設定する
	 */
	public static void loadCurrentUsage(TrafficLog monthlyLog,
			TrafficLog in3daysLog) {
		// Only mobile receive plus transmit bytes count. For example, 700 bytes received and 300
		// sent give a total of 1000.
		final long monthly = monthlyLog.mobileRx + monthlyLog.mobileTx;
		final long threedays = in3daysLog.mobileRx + in3daysLog.mobileTx;

		// Both totals are set under one lock, so isLimitExceeded never sees a new monthly value
		// paired with an old three-day value.
		synchronized (app.trafficStats) {
			app.trafficStats.monthlyBytes = monthly;
			app.trafficStats.threeDaysBytes = threedays;
		}
	}

	/**
	 * マニフェストに記載した、アプリケーションのバージョンを取得する
	 * 
	 * @return versionName
	 */
	public static String getAppVersionName() {
		final String packageName = app.getPackageName();
		final PackageManager pm = app.getPackageManager();
		String result = null;
		try {
			final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			result = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			// Falls back to the unknown string resource when the package lookup fails.
			result = app.getString(R.string.unknown);
		}
		return result;
	}

	// 通信使用量の集計
	private StatsCache trafficStats;
	/**
	 * Set to -1 by invalidateIconType. Any value that differs from the current icon_type setting
	 * makes getIconState build a new icon set.
	 */
	private int lastIconType = 0;

	/** 最新のアイコンの設定 */
	private IconSet iconState = null;

	// 保存する設定値
	public HashMap settings;

	private long lastUpdateTime;

	/** データベースから直近3日間の通信使用量と一ヶ月の通信使用量を取得 */
	public static void loadUsageFromContext(Context context) {
		// Reads the month total and the recent total from the repository and passes both to
		// loadCurrentUsage.
		TrafficRepository trRep = new TrafficRepository(context);
		
		// 一ヶ月の通信使用量を取得
		TrafficLog log = trRep.getMonthStats();

		// 直近の通信使用量を取得
		TrafficLog threeDayLog = trRep.getRecentTotal();

		// ロードする
		loadCurrentUsage(log, threeDayLog);
	}

	/**
	 * @return 設定されたしきい値を超えていればtrue、そうでなければfalse
	 */
	public static boolean isLimitExceeded() {
		boolean isExceeded = false;

		StatsCache traffics = app.trafficStats;

		synchronized (traffics) {
			// 設定読み込み 一ヶ月の制限容量を超えているか
			if ((Boolean) app.settings.get("auto_disable_by_monthly_limit")) {

				long limit = (Long) app.settings.get("monthly_limit");
				// The comparison is strictly greater, so usage equal to the limit does not count.
				// With a 1000-byte limit, 1000 bytes passes and 1001 bytes exceeds it.
				if (traffics.monthlyBytes > limit) {
					isExceeded = true;
				}
			}

			// 3日間の制限容量を超えているか
			if (!isExceeded && (Boolean) app.settings.get("auto_disable_by_threedays_limit")) {
				long limit = (Long) app.settings.get("threedays_limit");
				if (traffics.threeDaysBytes > limit) {
					isExceeded = true;
				}
			}
		}

		return isExceeded;
	}

	/**
	 * @return 通信使用量グラフを表示する場合はtrue、そうでなければfalse
	 */
	public static boolean isUsageGraphEnabled() {
		return (Boolean) app.settings.get("show_usage_graph");
	}

	/**
	 * @return 通信使用量をデータベースから取得する場合はtrue、そうでなければfalse
	 */
	public static boolean isStatsCheckByType() {
		return (Integer) app.settings.get("stats_check_type") != 0;
	}

	/** @return スクリーンオフ時に自動でMobileDataを無効にする場合はtrue */
	public static boolean isAutoOffWhenScreenOff() {
		return (Boolean) app.settings.get("auto_off_when_screen_off");
	}

	/** @return widget_flagが138639の場合はtrue */
	public static boolean isWidgetEnabled() {
		return (Integer) app.settings.get("widget_flag") == 138639;
	}

	/**
	 * 現在の利用量のスナップショットを取得する
	 * 
	 * @param reset
	 *            trueの場合カウンタをリセットする
	 * @return 取得したスナップショットデータ
	 */
	public final TrafficLog takeUsageSnapshot(boolean reset) {	
		TrafficLog s;
		synchronized (trafficStats) {
			// Taken under the same lock as the reset, so no logTrafficStats call can land between
			// reading the stats and resetting them.
			s = new TrafficLog(trafficStats.stats);
			if (reset) {
				trafficStats.resetStats();
			}
		}

		return s;
	}

	public final void setLastUpdateTime(long lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public final long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public final void invalidateIconType() {
		lastIconType = -1;
	}

	/** アイコンセットを取得する */
	final IconSet getIconState() {
		final int t = (Integer) settings.get("icon_type");
		// Builds a new set when icon_type has changed or no set exists yet. It tries the
		// file-based set first and falls back to WidgetRenderer's set for this type only when the
		// file set has no connect icon.
		if (lastIconType != t || iconState == null) {
			iconState = new FileIconSet(getApplicationContext());
			if (iconState.connectIcon == null) {
				iconState = WidgetRenderer.createIconSet(getApplicationContext(), t);
			}
		}
		lastIconType = t;
		return iconState;
	}

	public final StatsCache getTrafficUsage() {
		return trafficStats;
	}
	
	// アプリケーション起動時
	@Override
    public void onCreate() {
            super.onCreate();
            
            // 設定読み込み
            settings = ThreegmonkeySettings.loadSettings(this);
            // trafficStats must exist before sendServiceStateChange, which locks on it, and
            // settings must be loaded before it, because isStatsCheckByType reads them.
            trafficStats = new StatsCache(this);
            lastUpdateTime = 0;

			// 通信使用量を読み込み、サービスに状態変化を通知する
			AppInstance.sendServiceStateChange(this.getApplicationContext());

    }
}
