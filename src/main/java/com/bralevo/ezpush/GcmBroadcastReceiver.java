/*
 * Handles GCM broadcasts only when EzPushManager.init last saved ez_push_enable as true; the flag
 * defaults to false. A non-empty registration_id extra is stored as the push token in the shared
 * preferences file, and native code is told. The intent is then passed to GcmIntentService while a
 * wake lock is held, and the broadcast result is set to OK.
 */
package com.bralevo.ezpush;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.bralevo.PokerLog;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	public static final String TAG = "GcmBroadcastReceiver";

	/**
	 * Must match EzPushManager's preferences file name, or the enable flag and the token would be
	 * read from a different file.
	 */
	private static final String PREFS_NAME = "ezpush_settings";

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		boolean enable = settings.getBoolean("ez_push_enable", false);
		PokerLog.i(TAG, "GcmBroadcastReceiver enable: " + enable);

		if(enable) {
			String token = intent.getExtras().getString("registration_id");
			if(token != null && !token.isEmpty()) {
				PokerLog.i(TAG, "PUSH_TOKEN GcmBroadcastReceiver: " + token);

				// No app version is written here. getRegistrationId therefore still compares
				// against the version saved by the last storeRegistrationId.
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("PUSH_TOKEN", token);
				editor.commit();

				EzPushManager.onStoreRegisterationId();
			}

			// Explicitly specify that GcmIntentService will handle the intent.
			ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
			// Start the service, keeping the device awake while it is launching.
			startWakefulService(context, intent.setComponent(comp));
			setResultCode(Activity.RESULT_OK);

			String action = intent.getAction();
			PokerLog.i(TAG, "Received action: " + action);
		}
	}
}
