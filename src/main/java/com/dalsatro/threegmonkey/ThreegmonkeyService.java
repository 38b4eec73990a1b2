/*
 * Background service that keeps the home-screen widget icon in step with mobile data and handles
 * taps on the widget. onCreate registers a connectivity receiver and a content observer on the
 * mobile_data setting, and onDestroy unregisters both. onStartCommand dispatches on the intent
 * action. The update action redraws every widget with the off, connected or disconnected icon. The
 * tap action either opens the traffic log or flips mobile data, and the stop action ends the
 * service. Mobile data state is read and written through ConnectivityManager methods that are
 * looked up by reflection.
 */
package com.dalsatro.threegmonkey;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.dalsatro.threegmonkey.icon.IconSet;
import com.dalsatro.threegmonkey.traffic.TrafficLogActivity;
import com.dalsatro.threegmonkey.traffic.TrafficLoggingService;

import java.lang.reflect.Method;

public class ThreegmonkeyService extends Service {
	private ConnectStateReceiver csReceiver;
	public ContentObserver mobileDataObserver;
	
	/**
	 * モバイルデータの通信の状態をオンにしているか否か
	 * 
	 * @return 有効の場合true 無効の場合false
	 */
	private boolean isMobileDataEnabled() {
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		Method m = null;
		// If the reflective lookup or call throws, the result stays false, and the widget then
		// shows the off icon.
		boolean isMobileDataEnabled = false;
		try {
			m = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
			m.setAccessible(true);
			isMobileDataEnabled = (Boolean) m.invoke(conMan);
		} catch (Exception e) {
		}
		return isMobileDataEnabled;
	}


	/**
	 * Reads the current state, negates it and writes it back, returning the negated value. It
	 * returns false when the read throws. Once the read succeeds, the negated value is returned
	 * even if the write throws.
	 */
	public static boolean toggleMobileData(Context context) {
		ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		Method setMobileDataEnabled = null;
		boolean mobileState = false;
		try {
			// getMobileDataEnabled
			Method getMobileDataEnabled = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
			getMobileDataEnabled.setAccessible(true);
			mobileState = (Boolean) getMobileDataEnabled.invoke(conMan);
			
			mobileState = !mobileState;

			//setMobileDataEnabled
			setMobileDataEnabled = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
			setMobileDataEnabled.setAccessible(true);
			setMobileDataEnabled.invoke(conMan, mobileState);
			
		} catch (Exception e) {
		}
		
		return mobileState;
	}

	/**
	 * onBind バインドは提供しない
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	/**
	 * onCreate VOIDメソッド
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Kept in a field so that onDestroy can unregister this same receiver instance.
		csReceiver = new ConnectStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(csReceiver, filter);
        
        //Mobile-Data の変化を検知するリスナー
        mobileDataObserver = new WidgetUpdateObserver(this, new Handler());
        // Passing false for descendants means only changes to the mobile_data URI itself are
        // reported.
        getContentResolver().registerContentObserver(Settings.Secure.getUriFor("mobile_data"), 
        		false, mobileDataObserver);

	}

	/**
	 * onDestroy VOIDメソッド
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(csReceiver);
		getContentResolver().unregisterContentObserver(mobileDataObserver);
	}

	/**
	 * onStartCommand
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The system can restart this sticky service with a null intent, and in that case no
		// action runs.
		if (intent != null) {
			final String action = intent.getAction();
			
			if (action != null) {
				if (action.equals("com.dalsatro.threegmonkey.intent.ACTION_UPDATE_WIDGET")) {		
					Context context = getApplicationContext();
					IconSet iconset = AppInstance.getInstance().getIconState();

					// ウィジットにタップイベントを登録するのでPendingIntentで生成
					PendingIntent pendingIntent;
					
					// iconの取得
					Bitmap showIcon = null;
					
					// Shows the off icon whenever mobile data is switched off. Otherwise it shows
					// the connect icon only when the TYPE_MOBILE network reports connected, and
					// the disconnect icon in every other case.
					if (!isMobileDataEnabled()) {							//3G通信はOFFのモードに設定
						showIcon = iconset.offIcon;
					} else {												// 3G以外の通信は関係なく通信が有効状態のモードに設定
						
						//Networkタイプ判定
						boolean isTransferConnected = false; 
						ConnectivityManager csm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
						if (csm != null) {
							NetworkInfo ninfo = csm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
							if (ninfo != null) {
								if (ninfo.isConnected()) {
									isTransferConnected = true;
								}
								
							}
						}
						
						if (isTransferConnected) {	//通信可能
							showIcon = iconset.connectIcon;
						} else {										//MONKEY-Transfer:OFF
							showIcon = iconset.disconnectIcon;
						}
					}

					// アイコンが取得できた場合のみ
					if (showIcon != null) {
						// Widgetの情報を更新する
						AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
						// Widgetのコンポーネントを取得
						int[] wids = appWidgetManager.getAppWidgetIds(
								new ComponentName(getApplicationContext(), ThreegmonkeyProvider.class));

						// With no placed widgets there is nothing to draw, so no PendingIntent or
						// views are built.
						if (wids.length > 0) {
							// タップ用
							Intent launchTransferMonkeyService = new Intent("com.dalsatro.threegmonkey.intent.ACTION_TAP_APPWIDGET").setPackage(getPackageName());
							// Request code 0 with FLAG_UPDATE_CURRENT reuses the same
							// PendingIntent on every update instead of creating a new one each
							// time.
							pendingIntent = PendingIntent.getService(context, 0,
									launchTransferMonkeyService, PendingIntent.FLAG_UPDATE_CURRENT);
							// updateするViewを指定（＝widget_provider）
							RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.widget_provider);
							// widgetにWidgetの状態のアイコンを設定
							updateViews.setImageViewBitmap(R.id.stateIcon, showIcon);
							// updateViewにタップイベントを登録
							updateViews.setOnClickPendingIntent(R.id.stateIcon, pendingIntent);
							// updateViewをwidgetにセット
							appWidgetManager.updateAppWidget(wids, updateViews);
						}
					}

				} else if (action.equals("com.dalsatro.threegmonkey.intent.ACTION_TAP_APPWIDGET")) {
					// Widgetタップ時の処理
					// 設定値からタップ時のイベントをチェック
					final String setval = (String) AppInstance.getInstance().settings.get("widget_launch_setting");
					// widget_launch_setting holds a string. "0" opens the log screen, "1" toggles
					// mobile data, and any other value does nothing.
					if (setval.equals("0")) { // ログ画面を起動
						// IntentにFLAG_ACTIVITY_NEW_TASKが必要
						Intent request = new Intent(getApplicationContext(), TrafficLogActivity.class);
						request.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(request);
					} else if (setval.equals("1")) { // 通信のON/OFF
						Context context = getApplicationContext();

						if (AppInstance.isStatsCheckByType()) { // データ取得方式の設定
							TrafficLoggingService.applyLogState();
						}

						// 通信状態を反転
						toggleMobileData(context);
					}
				} else if (action.equals("com.dalsatro.threegmonkey.intent.ACTION_STOP_SERVICE")) {
					// サービス自身を停止
					stopSelf();
					
				}
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed, which is why
		// the null-intent case above is handled.
		return START_STICKY;
	}

}
