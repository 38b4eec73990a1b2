/*
 * Shows three horizontally paged usage panels. loadPanel fills page 0 with monthly logs, page 1
 * with the logs from shiftLogsOneDay and page 2 with hourly logs, each in a TrafficDetailAdapter
 * list. The mobile, WiFi and total buttons set selectedTab, which loadPanel reads for the average
 * rows, so each such click reloads all three pages. Scroll callbacks keep the TabHeaderHelper
 * header and currentTab in step with the visible page. The CSV button starts a CsvExportTask.
 */
package com.dalsatro.threegmonkey.traffic;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsatro.threegmonkey.AppInstance;
import com.dalsatro.threegmonkey.R;
import com.dalsatro.threegmonkey.view.HorizontalTabScrollView;
import com.dalsatro.threegmonkey.view.PageScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TrafficLogDetailActivity extends Activity implements View.OnClickListener, PageScrollListener {

  /**
   * Built once at class load from the external storage root plus a 3GMonkey folder.
   */
  static final String storageDir = Environment.getExternalStorageDirectory() + "/3GMonkey";

  /**
   * Traffic kind for the averages: 0 mobile, 1 total minus mobile, 2 total.
   */
  int selectedTab = 0;

  boolean usageGraphEnabled;

  Button mobileTabButton;

  Button wifiTabButton;

  Button totalTabButton;

  ImageButton csvButton;

  int focusedColor;

  int defaultColor;

  int normalColor;

  int safeColor;

  int warningColor;

  int dangerColor;

  int overLimitColor;

  private HorizontalTabScrollView tabScroll;

  private ViewGroup panelContainer;

  /**
   * Panel index of the page the scroll last settled on.
   */
  int currentTab;

  private TabHeaderHelper panelController;

  /**
   * Maps page position to panel index one to one; a position of 3 or more would throw.
   */
  private static final int[] panelTabIndex = new int[] { 0, 1, 2 };

  private ViewGroup mobilePanel;

  private ViewGroup wifiPanel;

  private ViewGroup totalPanel;

  /**
   * Adds a GB step and a space before the unit. For example, 1,610,612,736 bytes gives "   1.50
   * GB". The GB divisor, 1,073,741,824, still fits in an int.
   */
  private static String formatSize(long value) {
    String suffix = "KB";
    long divider = 1024;
    if (value >= 1024 * 1024 * 1024) {
      suffix = "GB";
      divider = 1024 * 1024 * 1024;
    } else if (value >= 1024 * 1024) {
      suffix = "MB";
      divider = 1024 * 1024;
    }
    long major = value / divider;
    int minor = (int) ((value % divider) / (float) divider * 100);
    return String.format("%4d.%02d %s", major, minor, suffix);
  }

  /** 期間表示用の日付文字列を作る（0: 月, 1: 日, それ以外: 時間） */
  static String formatDateLabel(TrafficLogDetailActivity activity, long time, int type) {
    String label;
    if (type == 0) {
      // For a month, the end label is one month later minus one day, so a period starting on the
      // 10th ends on the 9th. Calendar clamps the month step, so a start on the 31st before a
      // 30-day month ends on the 29th.
      SimpleDateFormat fromFormat =
          new SimpleDateFormat(activity.getString(R.string.date_format_ym_from));
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(time);
      calendar.add(Calendar.MONTH, 1);
      calendar.add(Calendar.DATE, -1);
      SimpleDateFormat toFormat =
          new SimpleDateFormat(activity.getString(R.string.date_format_ym_to));
      label = fromFormat.format(new Date(time)) + "\n" + toFormat.format(calendar.getTime());
    } else {
      // Type 1 uses date_format_md and any other type uses date_format_dh.
      String pattern = type == 1 ? activity.getString(R.string.date_format_md)
          : activity.getString(R.string.date_format_dh);
      label = new SimpleDateFormat(pattern).format(new Date(time));
    }
    return label;
  }

  /**
   * Builds a new TrafficRepository and adapter on every call, so calling it again rebuilds the
   * page. The average row is shown for types 0 and 1 and hidden for type 2. Its values come from
   * TrafficRepository.average over the same data, split by selectedTab.
   */
  private void loadPanel(int type, View base) {
    TrafficRepository repo = new TrafficRepository(this);
    ArrayList<TrafficLog> data;
    boolean showAverage;
    if (type == 0) {
      data = repo.getMonthlyLogs();
      showAverage = true;
    } else if (type == 1) {
      data = repo.shiftLogsOneDay();
      showAverage = true;
    } else {
      data = repo.getHourlyLogs();
      showAverage = false;
    }

    TrafficDetailAdapter adapter = new TrafficDetailAdapter(this, type, data);

    // base must come from traffic_detail_panel, which holds the list and average views looked up
    // here.
    ListView listView = (ListView) base.findViewById(R.id.detal_list_view);
    listView.setAdapter(adapter);

    View averageView = base.findViewById(R.id.avg_layout);

    if (showAverage) {
      averageView.setVisibility(View.VISIBLE);
      TextView rxTextView = (TextView) base.findViewById(R.id.avg_rx);
      TextView txTextView = (TextView) base.findViewById(R.id.avg_tx);
      TextView totalTextView = (TextView) base.findViewById(R.id.avg_total);
      TrafficLog average = TrafficRepository.average(data);
      showTotals(average, selectedTab, rxTextView, txTextView, totalTextView);
    } else {
      averageView.setVisibility(View.GONE);
    }
  }

  private void updateTabColors() {
    switch (selectedTab) {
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
   * tab 0 is mobile, 1 is total minus mobile, and 2 is total. Any other value shows zeros.
   */
  static void showTotals(TrafficLog usage, int tab, TextView rxText, TextView txText,
      TextView totalText) {
    long rx = 0;
    long tx = 0;
    switch (tab) {
      case 0:
        tx = usage.mobileTx;
        rx = usage.mobileRx;
        break;
      case 1:
        tx = usage.totalTx - usage.mobileTx;
        rx = usage.totalRx - usage.mobileRx;
        break;
      case 2:
        tx = usage.totalTx;
        rx = usage.totalRx;
        break;
    }
    // The total sums both directions before formatting, so it can change unit. For example, 700 KB
    // each way shows 700.00 KB twice and 1.36 MB as the total.
    rxText.setText(formatSize(rx));
    txText.setText(formatSize(tx));
    totalText.setText(formatSize(tx + rx));
  }

  @Override
  public final void onPageSettled(int position) {
    panelController.setSelectedTab(position, false);
    currentTab = panelTabIndex[position];
  }

  @Override
  public final void onDragStarted(int position) {
    panelController.setSelectedTab(position, true);
  }

  @Override
  public void onClick(View view) {
    // Every click other than CSV reloads all three pages, because loadPanel reads selectedTab for
    // the averages.
    if (view == csvButton) {
      new CsvExportTask(this).execute();
    } else {
      if (view == mobileTabButton) {
        selectedTab = 0;
        updateTabColors();
      } else if (view == wifiTabButton) {
        selectedTab = 1;
        updateTabColors();
      } else if (view == totalTabButton) {
        selectedTab = 2;
        updateTabColors();
      }
      loadPanel(0, mobilePanel);
      loadPanel(1, wifiPanel);
      loadPanel(2, totalPanel);

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.traffic_detail_layout);

    // The display width sets both each panel's width and the page step in setPageMetrics, so
    // panels and paging line up.
    Display display = getWindowManager().getDefaultDisplay();
    int displayWidth = display.getWidth();
    int displayHeight = display.getHeight();

    panelContainer = (ViewGroup) findViewById(R.id.scroll_panel_layout);

    LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
    // Each panel is inflated from the same layout without a parent, filled, and only then added to
    // the container.
    mobilePanel = (ViewGroup) inflater.inflate(R.layout.traffic_detail_panel, null);
    wifiPanel = (ViewGroup) inflater.inflate(R.layout.traffic_detail_panel, null);
    totalPanel = (ViewGroup) inflater.inflate(R.layout.traffic_detail_panel, null);

    // selectedTab is still 0 here, so the first averages show mobile traffic.
    loadPanel(0, mobilePanel);
    loadPanel(1, wifiPanel);
    loadPanel(2, totalPanel);

    panelContainer.addView(mobilePanel, new ViewGroup.LayoutParams(displayWidth, displayHeight));
    panelContainer.addView(wifiPanel, new ViewGroup.LayoutParams(displayWidth, displayHeight));
    panelContainer.addView(totalPanel, new ViewGroup.LayoutParams(displayWidth, displayHeight));

    // The page count is read after the panels are added.
    int pageNum = panelContainer.getChildCount();

    tabScroll = (HorizontalTabScrollView) findViewById(R.id.scroll_view);
    tabScroll.setPageMetrics(pageNum, displayWidth);
    tabScroll.setPageScrollListener(this);

    mobileTabButton = (Button) findViewById(R.id.mobile_tab_button);
    wifiTabButton = (Button) findViewById(R.id.wifi_tab_button);
    totalTabButton = (Button) findViewById(R.id.total_tab_button);

    csvButton = (ImageButton) findViewById(R.id.csvIoButton);

    mobileTabButton.setOnClickListener(this);
    wifiTabButton.setOnClickListener(this);
    totalTabButton.setOnClickListener(this);

    csvButton.setOnClickListener(this);

    // onPageSettled and onDragStarted both use panelController.
    panelController = new TabHeaderHelper(this);

    // The colors are loaded before updateTabColors below, which would otherwise apply 0.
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
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    usageGraphEnabled = AppInstance.isUsageGraphEnabled();
  }
}
