/*
 * Shows an untitled about screen with links to other apps and to a tweet page, the app's version
 * name and a +1 button. onCreate inflates the layout, then looks up each button and registers this
 * activity as its click listener. The rate button is the exception and gets a separate
 * AboutClickListener that is given this activity. onClick tells the buttons apart by comparing the
 * clicked view with the stored fields. It then builds an ACTION_VIEW intent from a string resource
 * and starts it in a new task.
 */
package com.dalsatro.threegmonkey;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;

public class AboutDialogActivity extends Activity implements View.OnClickListener {
	/**
	 * These are filled in onCreate. onClick compares the clicked view with them by reference, so
	 * they must be assigned before any click can arrive.
	 */
	Button tweetButton;
	ImageButton jigsaroidButton;
	ImageButton nocinociButton;
	ImageButton decodecoButton;
	ImageButton blanklockButton;
	ImageButton wifirabiButton;
	ImageButton bluetoothbearButton;
	ImageButton volumedogButton;
	ImageButton threegmonkeyButton;

	// マーケットのアプリページを開く
	static void openMarketPage(AboutDialogActivity activity) {
		// Reads the app_market_uri string resource through the given activity and opens it with
		// ACTION_VIEW from that same activity, so the method needs no instance context of its own.
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse(activity.getString(R.string.app_market_uri)));
		activity.startActivity(marketIntent);
	}

	@Override
	public void onClick(View v) {
		String urlString;
		if (v == tweetButton) {
			final String playUri = getString(R.string.play_app_url);
			final String tweetUriFormat = getString(R.string.tweet_app_url_format);
			final String tweetUri;
			// The Play app URL is the only argument passed into the tweet format string, so the
			// tweet page carries the app's store link.
			tweetUri = String.format(tweetUriFormat, playUri);
			Intent queryUriIntent;
			queryUriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUri));
			queryUriIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(queryUriIntent);
		} else {
			// 他のアプリ起動
			int sourceAppUriId = 0;
			if (v == jigsaroidButton) {
				sourceAppUriId = R.string.jigsaroid_uri;
			} else if (v == nocinociButton) {
				sourceAppUriId = R.string.nocinoci_uri;
			} else if (v == decodecoButton) {
				sourceAppUriId = R.string.decodeco_uri;
			} else if (v == blanklockButton) {
				sourceAppUriId = R.string.blanklock_uri;
			} else if (v == wifirabiButton) {
				sourceAppUriId = R.string.wifirabi_uri;
			} else if (v == bluetoothbearButton) {
				sourceAppUriId = R.string.bluetoothbear_uri;
			} else if (v == volumedogButton) {
				sourceAppUriId = R.string.volumedog_uri;
			}
			urlString = getString(sourceAppUriId);
			Intent queryUriIntent;
			queryUriIntent = new Intent(Intent.ACTION_VIEW);
			queryUriIntent.setData(Uri.parse(urlString));
			// setFlags here has the same effect as addFlags in the tweet branch, because each
			// intent is new and has no earlier flags.
			queryUriIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(queryUriIntent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about_dialog);

		// The rate button gets its own listener object instead of this activity, so onClick never
		// receives clicks from it.
		findViewById(R.id.rateAppButton).setOnClickListener(
				new AboutClickListener(this));

		tweetButton = (Button) findViewById(R.id.tweetButton);
		jigsaroidButton = (ImageButton) findViewById(R.id.jigsaroidButton);
		nocinociButton = (ImageButton) findViewById(R.id.nocinociButton);
		decodecoButton = (ImageButton) findViewById(R.id.decodecoButton);
		blanklockButton = (ImageButton) findViewById(R.id.blanklockButton);
		wifirabiButton = (ImageButton) findViewById(R.id.wifirabiButton);
		bluetoothbearButton = (ImageButton) findViewById(R.id.bluetoothbearButton);
		volumedogButton = (ImageButton) findViewById(R.id.volumedogButton);
		threegmonkeyButton = (ImageButton) findViewById(R.id.threegmonkeyButton);

		tweetButton.setOnClickListener(this);
		jigsaroidButton.setOnClickListener(this);
		nocinociButton.setOnClickListener(this);
		decodecoButton.setOnClickListener(this);
		blanklockButton.setOnClickListener(this);
		wifirabiButton.setOnClickListener(this);
		bluetoothbearButton.setOnClickListener(this);
		volumedogButton.setOnClickListener(this);
			threegmonkeyButton.setOnClickListener(this);
		// 非表示
			threegmonkeyButton.setVisibility(View.GONE);

		((TextView) findViewById(R.id.versionName))
				.setText(AppInstance.getAppVersionName());

		// +1ボタン
		PlusOneButton mPlusOneButton = (PlusOneButton) findViewById(R.id.plus_one_button);
		// The +1 button is only initialized on Froyo (API 8) or later. On older releases it is
		// hidden instead.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
			mPlusOneButton.initialize("https://play.google.com/store/apps/details?id=com.dalsatro.threegmonkey");
		} else {
			mPlusOneButton.setVisibility(View.GONE);
		}
	}

}
