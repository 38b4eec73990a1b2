/*
 * Shows data usage for the month, three days and seven days, plus a daily list. The figures are
 * for one tab: mobile (tabIndex 0), WiFi taken as total minus mobile (1), or total (2). onCreate
 * binds views and colors. onResume shows the EULA dialog if it has not been accepted, writes the
 * month range title, calls refreshUsage and syncs the mobile data toggle. Tab clicks set tabIndex,
 * recolor the labels and call refreshUsage again. refreshUsage also hands the monthly and
 * three-day totals to AppInstance.loadCurrentUsage.
 */
package com.dalsatro.threegmonkey.traffic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalsatro.threegmonkey.AppInstance;
import com.dalsatro.threegmonkey.R;
import com.dalsatro.threegmonkey.ThreegmonkeyService;
import com.dalsatro.threegmonkey.ThreegmonkeySettings;
import com.dalsatro.util.ToastHelper;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * トラフィックログ画面
 */
public class TrafficLogActivity extends Activity implements View.OnClickListener {

  /** 使用量グラフ表示フラグ */
  boolean usageGraphEnabled;

  /** 1日毎の使用量リスト */
  ListView dailyUsageList;

  /** 1日毎の使用量を表すアダプター */
  TrafficLogAdapter usageAdapter;

  /** 月毎の使用量 */
  TextView monthlyTitle;

  /** 月毎の使用量 */
  TextView monthlyValue;

  /** 3日間の使用量 */
  TextView threeDaysValue;

  /** 1週間の使用量 */
  TextView weekValue;

  /** Mobileに切り替えて使用モード */
  Button mobileTabButton;

  /** WiFiに切り替えて使用量モード */
  Button wifiTabButton;

  /** 全部に切り替えて使用量モード */
  Button totalTabButton;

  /** モバイル・データの通信の有効・無効化ボタン */
  ToggleButton mobileToggle;

  /** 設定画面へ遷移ボタン */
  Button settingsButton;

  /** トラフィックログ詳細画面へ遷移ボタン */
  Button logDetailButton;

  /** トリップメーター画面画面へ遷移ボタン */
  Button tripmeterButton;

  /** ヘルプ */
  Button helpButton;

  /** タブ */
  int tabIndex = 0;

  /** 色： ON */
  int focusedColor;

  /** 色： OFF */
  int defaultColor;

  /** 色： 標準 */
  int normalColor;

  /** 色： 安全 */
  int safeColor;

  /** 色： 警告 */
  int warningColor;

  /** 色： 危険 */
  int dangerColor;

  /** 色：制限超過 */
  int overLimitColor;

  /** 使用量の色を取得する */
  final int colorForUsage(long usage, long limit) {
    // The usage/limit ratio picks the band: up to 0.5 safe, up to 0.75 warning, up to 1.0 danger,
    // above that over limit. For example, 200 MB of a 300 MB limit gives 0.67, warning. A zero
    // limit makes the ratio infinite or NaN; both fail every test and return overLimitColor.
    float rate = (float) usage / (float) limit;
    if (rate <= 0.5f) {
      return safeColor;
    }
    if (rate <= 0.75f) {
      return warningColor;
    }
    if (rate <= 1.0f) {
      return dangerColor;
    }
    return overLimitColor;
  }

  /**
   * Treats value as bytes and shows KB below 1 MiB, otherwise MB. For example, 1,572,864 gives
   * major 1 and minor 50, printed as "     1.50MB". With no larger unit, gigabytes show as a large
   * MB count.
   */
  private static String formatSize(long value) {
    String suffix = "KB";
    long divisor = 1024;
    if (value >= 1024 * 1024) {
      suffix = "MB";
      divisor = 1024 * 1024;
    }
    long major = value / divisor;
    // The hundredths are truncated, not rounded, so a remainder of 0.999 of a unit shows as .99.
    int minor = (int) ((value % divisor) / (float) divisor * 100);
    return String.format("%6d.%02d%s", major, minor, suffix);
  }

  /**
   * Highlights one tab label with focusedColor; a tabIndex outside 0 to 2 leaves all colors
   * unchanged.
   */
  private void updateTabColors() {
    switch (tabIndex) {
      case 0:
        mobileTabButton.setTextColor(focusedColor);
        wifiTabButton.setTextColor(defaultColor);
        totalTabButton.setTextColor(defaultColor);
        break;
      case 1:
        mobileTabButton.setTextColor(defaultColor);
        wifiTabButton.setTextColor(focusedColor);
        totalTabButton.setTextColor(defaultColor);
        break;
      case 2:
        mobileTabButton.setTextColor(defaultColor);
        wifiTabButton.setTextColor(defaultColor);
        totalTabButton.setTextColor(focusedColor);
        break;
    }
  }

  /**
   * usageForm is the tab index. For mobile, the text is the percentage of limitValue plus the size
   * in MB, colored by colorForUsage. For example, 157,286,400 bytes against a 314,572,800 limit
   * gives " 50%:   150.00MB". WiFi and total show only formatSize in normalColor, so limits apply
   * to mobile traffic only.
   */
  private void showUsageText(TextView valueText, TrafficLog usageSource, long limitValue,
      int usageForm) {
    String text;
    int color;
    if (usageForm == 0) {
      long up = usageSource.mobileTx;
      long down = usageSource.mobileRx;
      long value = up + down;
      // The percentage is rounded while the MB hundredths are truncated. MB is used even for small
      // values, unlike formatSize.
      text = String.format("%3d%s: %5d.%02dMB", Math.round((float) value / limitValue * 100), "%",
          value / (1024 * 1024),
          (int) (((float) (value % (1024 * 1024))) / (float) (1024 * 1024) * 100));
      color = colorForUsage(value, limitValue);
    } else {
      long value;
      if (usageForm == 1) {
        // WiFi is derived per direction as total minus mobile.
        long wifiUp = (usageSource.totalTx - usageSource.mobileTx);
        long wifiDown = (usageSource.totalRx - usageSource.mobileRx);
        value = wifiUp + wifiDown;
      } else {
        value = usageSource.totalTx + usageSource.totalRx;
      }
      text = formatSize(value);
      color = normalColor;
    }
    valueText.setTextColor(color);
    valueText.setText(text);
  }

  /**
   * When stats checking by type is on, TrafficLoggingService.applyLogState runs before the
   * repository is read.
   */
  private void refreshUsage() {
    if (AppInstance.isStatsCheckByType()) {
      TrafficLoggingService.applyLogState();
    }

    HashMap<String, Object> settings = AppInstance.getInstance().settings;
    TrafficRepository repo = new TrafficRepository(getApplicationContext());

    TrafficLog monthlyUsage = repo.getMonthStats();
    // monthly_limit and threedays_limit must hold Long values; a missing key unboxes null and
    // throws.
    long monthlyLimit = (Long) settings.get("monthly_limit");
    showUsageText(monthlyValue, monthlyUsage, monthlyLimit, tabIndex);

    ArrayList<TrafficLog> usageData = repo.getDailyStats();

    usageAdapter.setData(tabIndex, usageData);

    long threeDaysLimit = (Long) settings.get("threedays_limit");
    TrafficLog threeDays = new TrafficLog();
    // Sums the first three daily entries; usageData must hold at least three, or get throws.
    for (int i = 0; i < 3; i++) {
      threeDays.addTotals(usageData.get(i));
    }

    showUsageText(threeDaysValue, threeDays, threeDaysLimit, tabIndex);

    // 直近7日分の合計
    TrafficLog weekUsage = new TrafficLog();
    // Needs seven entries in usageData. Unlike the other two boxes, the week value gets no
    // percentage or color, only formatSize.
    for (int i = 0; i <= 6; i++) {
      weekUsage.addTotals(usageData.get(i));
    }
    long tx = 0;
    long rx;
    // Uses the same tab mapping as showUsageText. The default case can only arise if tabIndex
    // leaves 0 to 2, and then shows zero because tx starts at 0.
    switch (tabIndex) {
      case 0:
        tx = weekUsage.mobileTx;
        rx = weekUsage.mobileRx;
        break;
      case 1:
        tx = weekUsage.totalTx - weekUsage.mobileTx;
        rx = weekUsage.totalRx - weekUsage.mobileRx;
        break;
      case 2:
        tx = weekUsage.totalTx;
        rx = weekUsage.totalRx;
        break;
      default:
        rx = 0;
        break;
    }
    weekValue.setText(formatSize(rx + tx));
    AppInstance.loadCurrentUsage(monthlyUsage, threeDays);
  }

  @Override
  public void onClick(View view) {
    if (view == settingsButton) {
      startActivity(new Intent(getApplicationContext(), ThreegmonkeySettings.class));
    } else if (view == logDetailButton) {
      startActivity(new Intent(getApplicationContext(), TrafficLogDetailActivity.class));
    } else if (view == tripmeterButton) {
      Intent intent;
      // From Ice Cream Sandwich on, this opens the system Settings data usage screen by explicit
      // class name in a new task. Older releases open TrafficTripmeterActivity instead.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.android.settings",
            "com.android.settings.Settings$DataUsageSummaryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      } else {
        intent = new Intent(getApplicationContext(), TrafficTripmeterActivity.class);
      }
      startActivity(intent);
    } else if (view == mobileToggle) {
      boolean result = ThreegmonkeyService.toggleMobileData(getApplicationContext());
      ToastHelper.makeToast(this,
          (result ? R.string.enable_mobile : R.string.disable_mobile),
          Toast.LENGTH_SHORT).show();
    } else if (view == mobileTabButton) {
      // tabIndex is set before recoloring and refreshing, because both steps read it.
      tabIndex = 0;
      updateTabColors();
      refreshUsage();
    } else if (view == wifiTabButton) {
      tabIndex = 1;
      updateTabColors();
      refreshUsage();
    } else if (view == totalTabButton) {
      tabIndex = 2;
      updateTabColors();
      refreshUsage();
    } else if (view == helpButton) {
      // Id 1 is the title-less help dialog built in onCreateDialog.
      showDialog(1);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The layout must be set before the findViewById calls below can find the views.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.traffic_layout);

    if (!AppInstance.isStatsCheckByType()) {
      ToastHelper.makeToast(this, R.string.logging_off_message, Toast.LENGTH_LONG).show();
    }

    monthlyTitle = (TextView) findViewById(R.id.monthly_stats_title);

    monthlyValue = (TextView) findViewById(R.id.monthly_stats_value);
    threeDaysValue = (TextView) findViewById(R.id.three_days_stats);
    weekValue = (TextView) findViewById(R.id.week_stats);

    settingsButton = (Button) findViewById(R.id.settings_button);
    settingsButton.setOnClickListener(this);

    logDetailButton = (Button) findViewById(R.id.log_detail_button);
    logDetailButton.setOnClickListener(this);

    tripmeterButton = (Button) findViewById(R.id.tripmeter_button);
    tripmeterButton.setOnClickListener(this);

    helpButton = (Button) findViewById(R.id.help_button);
    helpButton.setOnClickListener(this);

    mobileToggle = (ToggleButton) findViewById(R.id.mobile_toggle_button);
    mobileToggle.setOnClickListener(this);

    mobileTabButton = (Button) findViewById(R.id.mobile_tab_button);
    wifiTabButton = (Button) findViewById(R.id.wifi_tab_button);
    totalTabButton = (Button) findViewById(R.id.total_tab_button);

    mobileTabButton.setOnClickListener(this);
    wifiTabButton.setOnClickListener(this);
    totalTabButton.setOnClickListener(this);

    dailyUsageList = (ListView) findViewById(R.id.daily_usage_list);

    // The adapter is attached empty here and filled by refreshUsage from onResume.
    usageAdapter = new TrafficLogAdapter(this);

    dailyUsageList.setAdapter(usageAdapter);

    // The colors must be loaded before updateTabColors runs below; otherwise it would apply the
    // default 0.
    Resources resources = getResources();
    focusedColor = resources.getColor(R.color.tab_text_color_focused);
    defaultColor = resources.getColor(R.color.tab_text_color_default);

    normalColor = resources.getColor(R.color.normal_text_color);
    safeColor = resources.getColor(R.color.safe_limit_text_color);
    warningColor = resources.getColor(R.color.worning_limit_text_color);
    dangerColor = resources.getColor(R.color.danger_limit_text_color);
    overLimitColor = resources.getColor(R.color.over_limit_text_color);

    updateTabColors();
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    // Id 1 builds the help dialog and id 2 the EulaDialog. Other ids fall back to Activity, whose
    // default returns null.
    Dialog dialog;
    switch (id) {
      case 1:
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.help_dialog);
        break;
      case 2:
        dialog = new EulaDialog(this, this);
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Repeats the logging-off warning when an existing instance receives a new intent, without
    // reloading any data.
    super.onNewIntent(intent);
    if (!AppInstance.isStatsCheckByType()) {
      ToastHelper.makeToast(this, R.string.logging_off_message, Toast.LENGTH_LONG).show();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    AppInstance appInstance = AppInstance.getInstance();
    // acceptEula must be a Boolean in settings. While it is false, dialog 2 appears on every
    // resume.
    if (!(Boolean) appInstance.settings.get("acceptEula")) {
      showDialog(2);
    }

    usageGraphEnabled = AppInstance.isUsageGraphEnabled();

    // The title shows both ends of the range from getMonthRange, formatted with the
    // period_date_format pattern.
    Date[] period = TrafficRepository.getMonthRange();
    SimpleDateFormat format = new SimpleDateFormat(getString(R.string.period_date_format));

    String title =
        getString(R.string.monthly_usage) + "\n"
            + "( "
            + format.format(period[0])
            + " - "
            + format.format(period[1])
            + " ) ";
    monthlyTitle.setText(title);

    // Runs on every resume, so new limits or logs appear after returning from settings or the
    // detail screen.
    refreshUsage();

    ConnectivityManager manager =
        (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
    try {
      // getMobileDataEnabled is not public API, so it is looked up by reflection and made
      // accessible. If any step fails, the toggle keeps its earlier checked state.
      Method getMobileDataEnabledMethod =
          ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
      getMobileDataEnabledMethod.setAccessible(true);
      boolean enable = (Boolean) getMobileDataEnabledMethod.invoke(manager);
      mobileToggle.setChecked(enable);

    } catch (Exception e) {
      // ここはエラーを無視する
    }
  }
}
