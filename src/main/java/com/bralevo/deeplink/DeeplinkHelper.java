/*
 * Forwards the data URI of an incoming Intent to native code as a string. Null intents and intents
 * without data are only logged, and any exception is logged instead of thrown.
 */
package com.bralevo.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.bralevo.PokerLog;

public class DeeplinkHelper {
	private static final String TAG = "DeeplinkHelper";

	public static void checkUrl(Intent intent) {
		try {
			if (intent == null) {
				PokerLog.i(TAG, "checkUrl() intent: null");
				return;
			}

			Uri uri = intent.getData();
			if (uri != null) {
				PokerLog.i(TAG, "checkUrl() uri: " + uri.toString());
				nativeHandleUrl(uri.toString());
			} else {
				PokerLog.i(TAG, "checkUrl() uri: null");
			}
		} catch (Exception e) {
			PokerLog.e(TAG, "checkUrl() Exception: " + e.toString());
		}
	}

	public static native void nativeHandleUrl(String url);
}
