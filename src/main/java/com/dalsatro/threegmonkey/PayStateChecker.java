/*
 * Reads an unlock state from another package's content provider and compares the first column of
 * its first row with a string derived from the device's ANDROID_ID. getPayState returns 2 when no
 * cursor comes back or the value doesn't match, 0 when the cursor has no row or no column, and 1
 * on a match.
 */
package com.dalsatro.threegmonkey;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class PayStateChecker {

	public static final Uri PAY_STATE_URI = Uri
			.parse("content://com.dalsatro.threegmonkey.unlimitkey.stateprovider");

	public static int getPayState(Context context) {
		int result = 2;
		String value;
		Cursor cursor = context.getContentResolver().query(PAY_STATE_URI, null,
				null, null, null);

		if (cursor != null) {
			if (cursor.moveToFirst() && (cursor.getColumnCount() > 0)) {
				value = cursor.getString(0);
				String log = "getPayState  value:" + value;
				if ((value != null) && value.equals(computePayString(context)))
					result = 1;
				else
					result = 2;
			} else {
				result = 0;
			}

		}

		return result;
	}

	/**
	 * Builds the expected string. The ANDROID_ID is formatted with fixed tokens, then every other
	 * byte is XORed with the repeating key. Each pass consumes 2×key-length positions, and passes
	 * continue only while another full pass fits; a 25-byte seed with a 5-byte key changes bytes
	 * 0, 2, …, 18. The result is then Base64-encoded twice. Returns null if ANDROID_ID is null or
	 * SHA-256 is unavailable.
	 */
	private static String computePayString(Context context) {
		String ids;
		String result = null;
		ids = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (ids != null) {
			MessageDigest digest;
			try {
				digest = MessageDigest.getInstance("SHA-256");
				byte[] seed = String
						.format(
								"",
								ids, "android",
								"com.dalsatro.threegmonkey").getBytes();

				byte[] key = "ghost".getBytes();

				int i = 0;
				int j = 0;
				int p = seed.length;
				int q = key.length;

				while ((i + q * 2) < p) {
					for (j = 0; j < q; j++) {
						seed[i] ^= key[j];
						i += 2;
					}
				}
				seed = Base64.encodeToString(seed, Base64.DEFAULT).getBytes();
				digest.update(seed);
				result = Base64.encodeToString(seed, Base64.DEFAULT);

				String log = "getPayString values:" + result;
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

		}

		return result;
	}
}
