/*
 * Contact dialog with two buttons. The web button copies a device report to the clipboard, shows a
 * toast, then opens a URL taken from string resources. The mail button closes this dialog and asks
 * the owner activity to show dialog 10; when the owner is the settings screen, that id builds a
 * MailDialog. The report comes from buildDeviceInfo, which asks the package manager for the
 * preferred home app. The context given at construction is used for every system service lookup
 * and activity start.
 */
package com.dalsatro.threegmonkey;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dalsatro.util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public final class ContactDialog extends Dialog implements
		android.view.View.OnClickListener {
	Context context;

	public ContactDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Appends one formatted entry per item: device, model, SDK level, app version and home-app
	 * package. Each entry takes a label from string resources and the build or app value as format
	 * arguments, and the joined text goes to the clipboard as one string.
	 */
	public final static String buildDeviceInfo(Context context) {
		final StringBuffer sb = new StringBuffer();

		sb.append("");
		sb.append(String.format("", context.getString(R.string.device_name),
				Build.DEVICE));

		sb.append(String.format("", context.getString(R.string.model_name), Build.MODEL));

		sb.append(String.format("", context.getString(R.string.android_ver), Build.VERSION.SDK));

		sb.append(String.format("", context.getString(R.string.application_version),
				AppInstance.getAppVersionName()));
		sb.append(String.format("Home app: %s\n", getHomeAppPackage(context)));
		sb.append("");

		return sb.toString();
	}

	/**
	 * getPreferredActivities fills both lists in parallel, so filters[i] belongs to activities[i].
	 * The first filter with HOME, DEFAULT and MAIN names the launcher package. If the user has set
	 * no preferred home, the localized default text is returned.
	 */
	private static String getHomeAppPackage(Context context) {
		PackageManager manager = context.getPackageManager();
		List<IntentFilter> filters = new ArrayList<IntentFilter>();
		List<ComponentName> activities = new ArrayList<ComponentName>();

		manager.getPreferredActivities(filters, activities, null);

		for (int i = 0; i < filters.size(); i++) {
			IntentFilter filter = filters.get(i);
			if (filter.hasCategory(Intent.CATEGORY_HOME)
					&& filter.hasCategory(Intent.CATEGORY_DEFAULT)
					&& filter.hasAction(Intent.ACTION_MAIN)) {
				ComponentName activity = activities.get(i);
				return activity.getPackageName();
			}
		}

		return context.getString(R.string.default_home);
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.webButton:
			Context context = this.context;
			String info = buildDeviceInfo(context);
			// The clipboard API changed at Honeycomb: newer systems take a ClipData labelled
			// AppInfo, and older ones use the text-only clipboard manager.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				ClipboardManager cm = (ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setPrimaryClip(ClipData.newPlainText("AppInfo", info));
			} else {
				android.text.ClipboardManager cm = (android.text.ClipboardManager) context
						.getSystemService(Context.CLIPBOARD_SERVICE);
				cm.setText(info);
			}

			Toast toast = ToastHelper.makeToast(this.context,
					R.string.copy_info_to_clipboard, Toast.LENGTH_LONG);
			toast.show();

			String u = this.context.getString(R.string.app_url_comment);

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(u));
			// NEW_TASK is needed because the activity is started from a plain Context, which need
			// not be an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.context.startActivity(intent);
			break;

		case R.id.mailButton:
			// Cancelling first means the mail dialog replaces this one instead of opening over it.
			this.cancel();
			getOwnerActivity().showDialog(10);
			break;

		default:
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_dialog);
		setTitle(R.string.contact_to_developer);
		// Both buttons route to onClick, which tells them apart by view id.
		findViewById(R.id.webButton).setOnClickListener(this);
		findViewById(R.id.mailButton).setOnClickListener(this);

	}
}
