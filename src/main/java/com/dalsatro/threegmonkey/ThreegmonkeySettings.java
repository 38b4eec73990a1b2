/*
 * Settings screen that mirrors the private threegPref store into a HashMap held by the app
 * instance. It binds each preference widget to that map and writes every change back to both
 * through saveSetting. Preference clicks open numbered dialogs built in onCreateDialog or start
 * other activities. onResume requests a pay-state check and runs a polling thread, whose running
 * flag onPause clears. After an icon-type change, run executes on a worker thread: it may
 * re-render widgets, notifies a handler and asks the update service to change the icon. Static
 * helpers load the settings map and the icon config for other callers.
 */
package com.dalsatro.threegmonkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageButton;

import com.dalsatro.threegmonkey.icon.IconConfig;
import com.dalsatro.threegmonkey.icon.WidgetRenderer;
import com.dalsatro.threegmonkey.traffic.TrafficRepository;
import com.dalsatro.threegmonkey.traffic.TrafficUsageConfigure;
import com.dalsatro.threegmonkey.view.ViewBinder;
import com.dalsatro.threegmonkey.view.ViewPreference;

import java.util.HashMap;

public class ThreegmonkeySettings extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener,
		android.view.View.OnClickListener, ViewBinder, Runnable {

	/**
	 * Set from the showMarket intent extra and consumed once in onResume to show the market
	 * dialog.
	 */
	boolean marketRequested;
	int checkState;

	ProgressDialog progressDialog;

	/**
	 * onPause clears this thread's running flag. onResume sets it again, or starts a fresh thread
	 * if the old one has ended.
	 */
	StatusPollThread checkThread;
	SettingsHandler updateHandler;

	/**
	 * Kept so removeSelectedLogs can read the chosen dates; it stays null until dialog 5 has been
	 * created.
	 */
	RemoveLogDialog removeLogDialog;
	private Preference monthlyLimitPref;
	private Preference threedaysLimitPref;
	private CheckBoxPreference statsCheckPref;
	private CheckBoxPreference autoOnPref;
	private CheckBoxPreference autoOffPref;
	private CheckBoxPreference usageGraphPref;

	private IconColorDialog widgetColorDialog;

	private ListPreference iconTypePref;
	private ListPreference widgetLaunchPref;
	private ListPreference infoWidgetLaunchPref;
	private ListPreference dailyColorPref;

	private ListPreference logTimingPref;
	private Preference removeLogPref;
	private Preference modifyLogPref;

	/**
	 * Set to the app instance's settings map in onCreate. The instance saveSetting writes through
	 * it, so it can't be used before onCreate.
	 */
	static HashMap settingsCache;

	/**
	 * Derives a per-day budget. With daily_usage_color_decide equal to 1 it is the monthly limit
	 * over 30; otherwise it is the three-day limit over 3. With defaults (decide 0, 377487360
	 * bytes) it gives 125829120 bytes. The map must already hold these keys as Integer and Long.
	 */
	public static long getDailyLimit() {
		HashMap settings = AppInstance.getInstance().settings;
		int decide = (Integer) settings.get("daily_usage_color_decide");
		if (decide == 1) {
			return (Long) settings.get("monthly_limit") / 30;
		} else {
			return (Long) settings.get("threedays_limit") / 3;
		}
	}

	/**
	 * Builds a new map from threegPref, with defaults for absent keys. The types put here (String,
	 * Integer, Long, Boolean) are what later casts expect, so a key must keep its type whenever it
	 * is saved.
	 */
	public static HashMap loadSettings(Context context) {
		HashMap map = new HashMap();
		SharedPreferences pref = context.getSharedPreferences("threegPref",
				Activity.MODE_PRIVATE);

		// icon settings
		map.put("widget_launch_setting",
				pref.getString("widget_launch_setting", "0"));
		map.put("info_widget_launch_setting",
				pref.getString("info_widget_launch_setting", "0"));

		// icon_type is kept as an int, but the list preference works with strings. onCreate
		// converts it with String.valueOf, and onPreferenceChange parses it back.
		map.put("icon_type", pref.getInt("icon_type", 0));

		final int defaultLine = Color.BLACK;
		final int defaultFill = Color.WHITE;
		final int defaultBackground = Color.TRANSPARENT;

		map.put("icon_line_color", pref.getInt("icon_line_color", defaultLine));

		map.put("icon_fill_color",
				pref.getInt("icon_fill_color", defaultFill));

		map.put("icon_background_color",
				pref.getInt("icon_background_color", defaultBackground));

		map.put("color_setting_done",
				pref.getBoolean("color_setting_done", false));

		map.put("log_timing", pref.getInt("log_timing", 4));

		map.put("stats_check_type", pref.getInt("stats_check_type", 0));
		// The default monthly limit is 1073741824 bytes. The int product fits below
		// Integer.MAX_VALUE before it widens to long.
		map.put("monthly_limit",
				pref.getLong("monthly_limit", 1024 * 1024 * 1024));
		// The default three-day limit is 360 × 1024 × 1024 = 377487360 bytes.
		map.put("threedays_limit",
				pref.getLong("threedays_limit", 360 * 1024 * 1024));

		map.put("daily_usage_color_decide",
				pref.getInt("daily_usage_color_decide", 0));

		map.put("hourly_log_lifetime", pref.getInt("hourly_log_lifetime", 120));

		map.put("auto_disable_by_monthly_limit",
				pref.getBoolean("auto_disable_by_monthly_limit", false));

		map.put("auto_disable_by_threedays_limit",
				pref.getBoolean("auto_disable_by_threedays_limit", false));

		map.put("month_start_day", pref.getInt("month_start_day", 1));

		map.put("widget_flag", pref.getInt("widget_flag", 0));

		map.put("acceptEula", pref.getBoolean("acceptEula", false));

		map.put("show_usage_graph",
				pref.getBoolean("show_usage_graph", true));
		
		map.put("auto_off_when_screen_off",
				pref.getBoolean("auto_off_when_screen_off", false));

		map.put("auto_on_when_screen_on",
				pref.getBoolean("auto_on_when_screen_on", false));

		return map;
	}
	
	/**
	 * Updates the shared map and the store in one step. A value of a type other than the five
	 * handled still goes into the map, but nothing is written for it. commit writes synchronously
	 * on the calling thread.
	 */
	public static void saveSetting(Context context, String key, Object value) {
		if (key != null) {
			final HashMap settings = AppInstance.getInstance().settings;
			settings.remove(key);
			settings.put(key, value);

			SharedPreferences pref = context.getSharedPreferences("threegPref",
					Activity.MODE_PRIVATE);

			SharedPreferences.Editor editor = pref.edit();

			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof String) {
				editor.putString(key, (String) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			}
			editor.commit();
		}

	}

	/**
	 * Same as the static version, but it goes through settingsCache and this activity's context,
	 * so it works only after onCreate.
	 */
	final void saveSetting(String key, Object value) {
		if (key != null) {
			settingsCache.remove(key);
			settingsCache.put(key, value);

			SharedPreferences pref = getSharedPreferences("threegPref",
					MODE_PRIVATE);

			SharedPreferences.Editor editor = pref.edit();

			if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof String) {
				editor.putString(key, (String) value);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			}
			editor.commit();
		}
	}

	

	/**
	 * The limit and daily-color preferences are editable only while stats checking is on; onResume
	 * and the stats checkbox change both drive this.
	 */
	private void setLimitPrefsEnabled(boolean state) {
		if (state) {
			monthlyLimitPref.setEnabled(true);
			threedaysLimitPref.setEnabled(true);
			dailyColorPref.setEnabled(true);
		} else {
			monthlyLimitPref.setEnabled(false);
			threedaysLimitPref.setEnabled(false);
			dailyColorPref.setEnabled(false);
		}

	}

	/**
	 * Reads the icon settings from the store rather than the map, using the same defaults as
	 * loadSettings, so the two must be changed together.
	 */
	public static IconConfig loadIconConfig(Context context) {
		IconConfig config = new IconConfig();

		SharedPreferences pref = context.getSharedPreferences("threegPref",
				Activity.MODE_PRIVATE);

		config.iconStyle = pref.getInt("icon_type", 0);
		config.lineColor = pref.getInt("icon_line_color", Color.BLACK);
		config.fillColor = pref.getInt("icon_fill_color", Color.WHITE);
		config.backgroundColor = pref.getInt("icon_background_color",
				Color.TRANSPARENT);

		return config;
	}

	/**
	 * setPackage aims the check intent at the unlock key package only.
	 */
	final void startPayStateCheck() {
		Intent i = new Intent("com.dalsatro.threegmonkey.intent.CHECK_PAYSTATE").setPackage("com.dalsatro.threegmonkey.unlimitkey");
		startService(i);
	}

	/**
	 * NEW_TASK lets this start the launcher from any Context, including the application context
	 * used by run.
	 */
	public static void goHome(Context context) {
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Deletes logs in the range picked in the remove dialog, and does nothing if that dialog was
	 * never created. If both dates are midnight of day T, the bounds become T+1 s and T+86401 s.
	 */
	static void removeSelectedLogs(ThreegmonkeySettings settings) {
		if (settings.removeLogDialog != null) {
			long from = settings.removeLogDialog.getFromMillis() + 1000L;
			// the end bound reaches past the whole selected end day
			long to = settings.removeLogDialog.getToMillis() + 86400000L + 1000L;
			new TrafficRepository(settings.getApplicationContext()).clearLogsBetween(from, to);
		}
	}

	/**
	 * Called with the ViewPreference's widget layout; it wires the three app icon buttons to
	 * onClick.
	 */
	@Override
	public void onBindView(View view) {
		ImageButton bluetoothbearButton;
		ImageButton volumedogButton;
		ImageButton wifirabiButton;

		bluetoothbearButton = (ImageButton) view
				.findViewById(R.id.bluetoothbearButton);
		bluetoothbearButton.setOnClickListener(this);

		volumedogButton = (ImageButton) view.findViewById(R.id.volumedogButton);
		volumedogButton.setOnClickListener(this);

		wifirabiButton = (ImageButton) view.findViewById(R.id.wifirabiButton);
		wifirabiButton.setOnClickListener(this);

	}

	/**
	 * Maps each button id to a URI string resource and opens it. An unknown id returns before any
	 * intent is built.
	 */
	@Override
	public void onClick(View view) {
		int uriID;

		switch (view.getId()) {
		case R.id.bluetoothbearButton:
			uriID = R.string.bluetoothbear_uri;
			break;

		case R.id.volumedogButton:
			uriID = R.string.volumedog_uri;
			break;

		case R.id.wifirabiButton:
			uriID = R.string.wifirabi_uri;
			break;

		default:
			return;
		}

		Context context = getApplicationContext();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(context.getString(uriID)));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Preferences must be inflated before any findPreference below, and settingsCache must be
		// set before the casts that read it.
		addPreferencesFromResource(R.xml.threeg_pref);

		settingsCache = AppInstance.getInstance().settings;

		widgetLaunchPref = (ListPreference) findPreference("widget_launch_setting");
		widgetLaunchPref.setValue((String) settingsCache
				.get("widget_launch_setting"));
		widgetLaunchPref.setOnPreferenceChangeListener(this);

		infoWidgetLaunchPref = (ListPreference) findPreference("info_widget_launch_setting");
		infoWidgetLaunchPref.setValue((String) settingsCache
				.get("info_widget_launch_setting"));
		
		infoWidgetLaunchPref.setOnPreferenceChangeListener(this);

		iconTypePref = (ListPreference) findPreference("icon_type");
		iconTypePref.setValue(String.valueOf(settingsCache.get("icon_type")));
		iconTypePref.setOnPreferenceChangeListener(this);
		// After setValue, getEntry returns the label of the stored type, so the summary matches on
		// first display.
		iconTypePref.setSummary(iconTypePref.getEntry());

		statsCheckPref = (CheckBoxPreference) findPreference("stats_check_type_cb");
		final int statsCheckType = (Integer) settingsCache
				.get("stats_check_type");
		// stats_check_type is an int shown as a checkbox: any nonzero value shows as checked, and
		// the change handler writes 0 or 2.
		statsCheckPref.setChecked(statsCheckType != 0);
		statsCheckPref.setOnPreferenceChangeListener(this);

		monthlyLimitPref = findPreference("monthly_limit");
		monthlyLimitPref.setOnPreferenceClickListener(this);

		threedaysLimitPref = findPreference("threedays_limit");
		threedaysLimitPref.setOnPreferenceClickListener(this);

		dailyColorPref = (ListPreference) findPreference("daily_usage_color_decide");
		dailyColorPref.setValue(String.valueOf(settingsCache
				.get("daily_usage_color_decide")));
		dailyColorPref.setOnPreferenceChangeListener(this);

		logTimingPref = (ListPreference) findPreference("log_timing");
		// This is the only preference here checked for null, so the XML may leave it out.
		if (logTimingPref != null) {
			logTimingPref
					.setValue(String.valueOf(settingsCache.get("log_timing")));
			logTimingPref.setOnPreferenceChangeListener(this);
		}
		
		usageGraphPref = (CheckBoxPreference) findPreference("show_usage_graph");
		usageGraphPref.setChecked((Boolean)settingsCache.get("show_usage_graph"));
		usageGraphPref.setOnPreferenceChangeListener(this);

		removeLogPref = findPreference("remove_log");
		removeLogPref.setOnPreferenceClickListener(this);
		modifyLogPref = findPreference("modify_log");
		modifyLogPref.setOnPreferenceClickListener(this);
		
		autoOffPref = (CheckBoxPreference) findPreference("auto_off_when_screen_off");
		autoOffPref.setChecked((Boolean)settingsCache.get("auto_off_when_screen_off"));
		autoOffPref.setOnPreferenceChangeListener(this);

		autoOnPref = (CheckBoxPreference) findPreference("auto_on_when_screen_on");
		autoOnPref.setChecked((Boolean)settingsCache.get("auto_on_when_screen_on"));
		autoOnPref.setOnPreferenceChangeListener(this);
		
		// The screen-on option is usable only while the screen-off option is checked;
		// onPreferenceChange keeps the two in step later.
		if (!autoOffPref.isChecked()) {
			autoOnPref.setEnabled(false);
		}
		

		Preference pref = findPreference("widget_color");
		pref.setOnPreferenceClickListener(this);

		pref = findPreference("usage_widget_color");
		pref.setOnPreferenceClickListener(this);

		pref = findPreference("contact_pref");
		pref.setOnPreferenceClickListener(this);

		pref = findPreference("about_pref");
		pref.setOnPreferenceClickListener(this);

		ViewPreference appsPref = (ViewPreference) findPreference("appsPref");
		appsPref.setWidgetLayoutResource(R.layout.app_icon_list);
		appsPref.setViewBinder(this);


		
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.progress_state_check));
		progressDialog.setCancelable(true);
		// Cancelling the progress dialog goes through ThreadStopCancelListener, which receives
		// this activity.
		progressDialog.setOnCancelListener(new ThreadStopCancelListener(this));

		checkState = 0;

		updateHandler = new SettingsHandler(this);

		Intent intent = getIntent();
		marketRequested = intent.getBooleanExtra("showMarket", false);

	}

	/**
	 * Dialog ids: 1 icon color, 2 market, 3 contact, 5 remove logs, 6 remove confirmation, 7
	 * monthly limit, 8 three-day limit, 9 modify log, 10 mail. Unknown ids fall through to the
	 * superclass. Ids 7 and 8 share LimitInputDialog, told apart by its last argument. Dialogs 1
	 * and 5 are kept in fields for later use.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1:
			widgetColorDialog = new IconColorDialog(this, this);
			return widgetColorDialog;
		case 8:
			return new LimitInputDialog(this, this, 1);
		case 9:
			return new ModifyLogDialog(this, this);
		case 7:
			return new LimitInputDialog(this, this, 0);
		case 5:
			removeLogDialog = new RemoveLogDialog(this, this);
			return removeLogDialog;
		case 3:
			return new ContactDialog(this);
		case 2:
			return new MarketDialog(this);
		case 6:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_check);
			builder.setMessage(R.string.remove_log_confirm);
			builder.setPositiveButton(R.string.ok_button,
					new SettingsRefreshClickListener(this));
			builder.setNegativeButton(R.string.cancel_button,
					new DialogChainClickListener(this));
			AlertDialog dialog = builder.show();
			return dialog;
		case 10:
			return new MailDialog(this);

		}

		return super.onCreateDialog(id);

	}

	/**
	 * Only the running flag is cleared; the thread object is kept so onResume can tell whether it
	 * is still alive.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (checkThread != null) {
			checkThread.running = false;
		}
	}

	/**
	 * Persists each change. Only stats checking, log timing and the screen-off option set
	 * stateChanged, which notifies the service once at the end. Returning true lets the preference
	 * keep the new value.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean stateChanged = false;
		if (preference == widgetLaunchPref) {
			saveSetting("widget_launch_setting", newValue);
		} else if (preference == infoWidgetLaunchPref) {
			saveSetting("info_widget_launch_setting", newValue);
		} else if (preference == iconTypePref) {
			String key = (String) newValue;
			int type = Integer.valueOf(key);
			// Types 0 to 2 have their own summaries; any other value gets the flat label.
			if (type == 0) {
				preference.setSummary(R.string.icon_type_setting_monkey);
			} else if (type == 1) {
				preference.setSummary(R.string.icon_type_setting_cat);
			} else if (type == 2) {
				preference.setSummary(R.string.icon_type_setting_droid);
			} else{
				preference.setSummary(R.string.icon_type_setting_flat);
			}
			saveSetting("icon_type", type);
			// Re-rendering is done off the UI thread by this class's run method.
			new Thread(this).start();
		} else if (preference == statsCheckPref) {
			boolean state = (Boolean) newValue;
			// Checked is stored as 2 and unchecked as 0, matching the nonzero test in onCreate.
			saveSetting("stats_check_type", !state ? 0 : 2);
			setLimitPrefsEnabled(state);
			stateChanged = true;
		} else if (preference == logTimingPref) {
			String key = (String) newValue;
			saveSetting("log_timing", Integer.valueOf(key));
			stateChanged = true;
		} else if (preference == dailyColorPref) {
			String key = (String) newValue;
			int decide = Integer.valueOf(key);
			saveSetting("daily_usage_color_decide", decide);
		} else if (preference == autoOffPref) {
			boolean state = (Boolean) newValue;
			saveSetting("auto_off_when_screen_off",state);
			if (state) {
				autoOnPref.setEnabled(true);
			} else {
				autoOnPref.setEnabled(false);
			}
			stateChanged = true;
			
		} else if (preference == autoOnPref) {
			saveSetting("auto_on_when_screen_on", newValue);
		} else if (preference == usageGraphPref) {
			saveSetting("show_usage_graph", newValue);
		}
		if (stateChanged) {
			AppInstance.sendServiceStateChange(getApplicationContext());
		}
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {

		// The first four preferences are matched by key, the rest by the fields set in onCreate.
		// Every path returns true, meaning the click was handled.
		if (preference.getKey().equals("widget_color")) {
			showDialog(1);
		} else if (preference.getKey().equals("usage_widget_color")) {
			Intent intent = new Intent(getApplicationContext(),
					TrafficUsageConfigure.class);
			startActivity(intent);

		} else if (preference.getKey().equals("contact_pref")) {
			showDialog(3);
		} else if (preference.getKey().equals("about_pref")) {
			Intent intent = new Intent(this, AboutDialogActivity.class);
			startActivity(intent);

		} else if (preference == removeLogPref) {
			showDialog(5);
		} else if (preference == monthlyLimitPref) {
			showDialog(7);
		} else if (preference == threedaysLimitPref) {
			showDialog(8);
		} else if (preference == modifyLogPref) {
			showDialog(9);
		}

		return true;
	}

	/**
	 * Runs on every return to the screen: it refreshes enabled states, requests a new pay check,
	 * and resumes or replaces the poll thread. A thread that has ended can't be restarted, so a
	 * new instance is made.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		setLimitPrefsEnabled(statsCheckPref.isChecked());

		startPayStateCheck();

		if (checkThread != null && checkThread.isAlive()) {
			checkThread.running = true;
		} else {
			checkThread = new StatusPollThread(this);
			checkThread.start();
		}

		if (marketRequested) {
			showDialog(2);
			// Cleared after showing, so the market dialog appears once per launch intent, not on
			// every resume.
			marketRequested = false;
		}
	}

	/**
	 * Runs on the worker thread started by an icon type change. It sends the user home and reloads
	 * the icon config from the store. It renders that config only when color_setting_done is true,
	 * sends message 1 to updateHandler, invalidates the cached icon type and asks the update
	 * service to change the icon.
	 */
	@Override
	public void run() {
		Context context = getApplicationContext();
		goHome(context);
		IconConfig config = loadIconConfig(context);
		boolean flag = (Boolean) settingsCache.get("color_setting_done");

		if (flag) {
			WidgetRenderer updater = new WidgetRenderer(context);
			updater.render(config);
		}
		updateHandler.sendEmptyMessage(1);
		AppInstance.getInstance().invalidateIconType();
		// setPackage keeps the intent inside this app, and the changeIcon extra marks it as an
		// icon change.
		Intent intent = new Intent("com.dalsatro.threegmonkey.intent.ACTION_UPDATE_WIDGET").setPackage(getPackageName());
		intent.putExtra("changeIcon", true);
		startService(intent);
	}
}
