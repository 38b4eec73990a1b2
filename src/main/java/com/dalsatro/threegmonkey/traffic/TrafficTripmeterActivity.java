/*
 * Shows network use per app. Numeric directory names under /proc/uid_stat are taken as uids. Each
 * uid is matched to its first package, and its usage is its received plus sent bytes from
 * TrafficStats. The list is rebuilt on every onResume, sorted with AppUsageComparator and handed
 * to AppUsageAdapter. Tapping an entry opens the system details screen of its package.
 */
package com.dalsatro.threegmonkey.traffic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalsatro.threegmonkey.R;
import com.dalsatro.util.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TrafficTripmeterActivity extends Activity implements AdapterView.OnItemClickListener {

    ListView appUsageList;
    AppUsageAdapter usageAdapter;
    
    Comparator appUsageComparator = new AppUsageComparator(this);
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.traffc_tripmeter_layout);
        
        usageAdapter = new AppUsageAdapter(this);
        appUsageList = (ListView) findViewById(R.id.app_usage_list);
        appUsageList.setAdapter(usageAdapter);
        appUsageList.setOnItemClickListener(this);
    }
    
    /**
     * Uids with no package are skipped, and a uid shared by several packages is listed under the
     * first name returned. The byte counts are TrafficStats totals since boot; where per-uid stats
     * are unsupported, each call returns TrafficStats.UNSUPPORTED (-1), so the sum is -2.
     */
    private ArrayList loadAppUsageList() {
        final ArrayList<Integer> appUids = readUidList();
        final ArrayList<AppUsageEntry> applicationUsageList = new ArrayList<AppUsageEntry>();
        final PackageManager packageManager = getPackageManager();

        for (int uid : appUids) {
            final String packages[] = packageManager.getPackagesForUid(uid);
            
            AppUsageEntry newAppEntry;
            if ((packages != null) && (packages.length != 0)) {
                try {
                    PackageInfo appPackageInfo = packageManager.getPackageInfo(packages[0], 0);

                    newAppEntry = new AppUsageEntry();
                    newAppEntry.appName = appPackageInfo.packageName;
                    newAppEntry.usageBytes = TrafficStats.getUidRxBytes(uid) +
                    TrafficStats.getUidTxBytes(uid);
                    newAppEntry.label = appPackageInfo.applicationInfo.loadLabel(packageManager);
                    newAppEntry.icon = appPackageInfo.applicationInfo.loadIcon(packageManager);
                    // An entry is added only after its package info, label and icon have all
                    // loaded, so a NameNotFoundException leaves no half-filled entry.
                    applicationUsageList.add(newAppEntry);
                } catch (PackageManager.NameNotFoundException e) {
                    // Skip this package
                    e.printStackTrace();
                }
            }
        }

        return applicationUsageList;
    }

    private static ArrayList<Integer> readUidList() {
        final ArrayList<Integer> appUids = new ArrayList<Integer>();
        final File uidList = new File("/proc/uid_stat");
        String[] fileList = uidList.list();

        // The directory is missing on some devices
        if (fileList == null) {
            return appUids;
        }

        for (String fileName : fileList) {
            int appUid;
            try {
                // Names that are not integers throw NumberFormatException and are left out of the
                // list.
                appUid = Integer.valueOf(fileName);
                appUids.add(appUid);
            } catch (NumberFormatException ignored) {
            }
        }
        
        return appUids;
    }

    @Override
    public void onItemClick(AdapterView parent,
            View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        // The adapter holds the AppUsageEntry objects built in loadAppUsageList, so the cast
        // matches what setItems received.
        AppUsageEntry item = (AppUsageEntry) adapter.getItem(position);
        
        String packageName = item.appName;
        
        Intent appDetailIntent = new Intent();
        final String SCHEME = "package";
        
        // ACTION_APPLICATION_DETAILS_SETTINGS expects a "package:" URI naming the app, e.g.
        // "package:" followed by the package name.
        Uri packageURI = Uri.parse(SCHEME + ":" + packageName);
        
        appDetailIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        appDetailIntent.setData(packageURI);
        
        appDetailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        startActivity(appDetailIntent);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so returning from the details screen shows current byte
        // counts.
        ArrayList appUsageList = loadAppUsageList();
        boolean isEmpty = appUsageList.isEmpty();
        
        // When nothing was found, only a notice appears and the adapter keeps whatever items it
        // showed before.
        if (isEmpty) {
            int messageId = R.string.no_app_usage_file;
            ToastHelper.makeToast(this, messageId, Toast.LENGTH_LONG).show();
        } else {
            Collections.sort(appUsageList, appUsageComparator);
            usageAdapter.setItems(appUsageList);
        }
    }

}
