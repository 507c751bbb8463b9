/*
 * Keeps a Google Cloud Messaging registration token in the "ezpush_settings" preferences and
 * handles app launches that come from push notifications. setMainActivity must run before init,
 * getPushToken and getHwid, since each reads activity_. init saves the native enable flag, which
 * GcmBroadcastReceiver later reads. If Play Services is available, init then reuses the stored
 * token for the current app version or registers again on a background thread. Each time a token
 * is stored, native code is notified through onStoreRegisterationId.
 */
package com.bralevo.ezpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bralevo.PokerLog;

public class EzPushManager {
	private static final String TAG = "EzPushManager";

	/**
	 * GcmBroadcastReceiver writes the same key as the literal "PUSH_TOKEN", so the two values must
	 * stay equal.
	 */
	private static final String PROPERTY_REG_ID = "PUSH_TOKEN";
	/**
	 * The version code is saved together with the token, and getRegistrationId compares it with
	 * the running version.
	 */
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * GcmBroadcastReceiver opens the same preferences file through its own PREFS_NAME, so the two
	 * names must match.
	 */
	private static final String PREFS_NAME = "ezpush_settings";

	/**
	 * Request code passed to the Play Services error dialog.
	 */
	private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	public native static String getSenderId();

	public native static boolean isEnable();

	public native static void onStoreRegisterationId();

	public native static void nativeHandleAction(String notificationId, String eventType, String templateCode, String tournamentName, String url);

	/**
	 * Shared between init and the background registration task, which assigns it from the worker
	 * thread.
	 */
	private static String regid;

	private static Activity activity_ = null;

	private static GoogleCloudMessaging gcm;

	public static void setMainActivity(Activity activity) {
		PokerLog.i(TAG, "setActivity()");
		activity_ = activity;
	}

	public static void init() {
		if (activity_ == null) {
			PokerLog.e(TAG, "init()");
			return;
		}
		// The flag is saved before the early return, so when pushes are disabled the receiver
		// reads false. commit writes synchronously.
		boolean enable = isEnable();
		SharedPreferences prefs = EzPushManager.getGCMPreferences(activity_.getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ez_push_enable", enable);
		editor.commit();

		if (!enable) {
			return;
		}

		PokerLog.i(TAG, "init()");

		final Context context = activity_.getApplicationContext();

		if (checkPlayServices()) {
			PokerLog.i(TAG, "checkPlayServices()");
			gcm = GoogleCloudMessaging.getInstance(activity_);
			regid = getRegistrationId(context);

			// An empty result means either no token was stored or the app version has changed
			// since it was stored.
			if (regid.isEmpty()) {
				PokerLog.i(TAG, "regid.isEmpty()");
				registerInBackground(context);
			} else {
				PokerLog.i(TAG, "regid " + regid);
				// Storing an existing token again rewrites the current version and calls
				// onStoreRegisterationId. As a result, native code is notified on every init that
				// finds a valid token.
				storeRegistrationId(context, regid);
			}
		} else {
			PokerLog.i(TAG, "No valid Google Play Services APK found.");
		}
		PokerLog.i(TAG, "finish init()");
	}

	public static void checkIfAppOpenViaPushNotification(Intent intent) {
		if (intent != null) {
			if (intent.getExtras() != null) {
				Bundle bundle = intent.getExtras();

				PokerLog.i(TAG, "Activity checkIfAppOpenViaPushNotification open via push notification " + intent.getExtras());
				for (String key : intent.getExtras().keySet()) {
					PokerLog.i(TAG, "Activity checkIfAppOpenViaPushNotification key [" + key + "] " + intent.getExtras().get(key));
				}

				// Only intents carrying NOTIFICATION_ID are passed on. The other fields default to
				// "" when their key is absent, but a key present with a null or non-String value
				// gives null.
				boolean hasNotificationId = bundle.containsKey("NOTIFICATION_ID");

				if (hasNotificationId) {
					String notificationId = bundle.getString("NOTIFICATION_ID");
					PokerLog.i(TAG, "Activity checkIfAppOpenViaPushNotification notificationId " + notificationId);

					String notificationAction = "";
					String notificationTemplateCode = "";
					String notificationTournamentName = "";
					String notificationUrl = "";
					if(bundle.containsKey("NOTIFICATION_ACTION")) {
						notificationAction = bundle.getString("NOTIFICATION_ACTION");
					}
					if(bundle.containsKey("NOTIFICATION_TEMPLATE_CODE")) {
						notificationTemplateCode = bundle.getString("NOTIFICATION_TEMPLATE_CODE");
					}
					if(bundle.containsKey("NOTIFICATION_TOURNAMENT_NAME")) {
						notificationTournamentName = bundle.getString("NOTIFICATION_TOURNAMENT_NAME");
					}
					if(bundle.containsKey("NOTIFICATION_URL")) {
						notificationUrl = bundle.getString("NOTIFICATION_URL");
					}

					nativeHandleAction(notificationId, notificationAction, notificationTemplateCode, notificationTournamentName, notificationUrl);
				}
			}
		}
	}

	/**
	 * Returns true only for SUCCESS. A recoverable error shows a dialog and returns false, and an
	 * unsupported device finishes the activity and returns false. An exception also returns false.
	 */
	private static boolean checkPlayServices() {
		boolean result = false;
		try {
			int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity_);
			if (resultCode != ConnectionResult.SUCCESS) {
				if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
					GooglePlayServicesUtil.getErrorDialog(resultCode, activity_, PLAY_SERVICES_RESOLUTION_REQUEST).show();
				} else {
					PokerLog.i(TAG, "This device is not supported.");
					activity_.finish();
				}
			} else {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private static String getRegistrationId(Context context) {
		SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");

		if (registrationId.isEmpty()) {
			PokerLog.i(TAG, "Registration not found.");
			return "";
		}

		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
		// A token with no saved version reads as Integer.MIN_VALUE, so it is treated as changed.
		// For example, a stored version of 12 against a current version of 13 returns "", which
		// makes init register again.
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			PokerLog.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	private static SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences(EzPushManager.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * gcm.register blocks, so it runs in doInBackground, and the result is stored from
	 * onPostExecute on the main thread. If register throws, regid stays empty and nothing is
	 * stored, so a previous token stays and native code is not told.
	 */
	private static void registerInBackground(final Context context) {
		PokerLog.i(TAG, "registerInBackground()");
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				PokerLog.i(TAG, "registerInBackground doInBackground()");
				try {

					// init normally sets gcm already; this covers a null value by creating the
					// instance from the given context.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					String senderId = getSenderId();
					PokerLog.i(TAG, "registerInBackground() senderId = " + senderId);
					regid = gcm.register(senderId);

					PokerLog.i(TAG, "PUSH_TOKEN registerInBackground: " + regid);

				} catch (Exception ex) {
					PokerLog.i(TAG, "Error :" + ex.getMessage());
					ex.printStackTrace();
				}
				return regid;
			}

			@Override
			protected void onPostExecute(String msg) {
				if (!TextUtils.isEmpty(msg))
					storeRegistrationId(context, msg);
			}
		}.execute(null, null, null);
	}

	/**
	 * The token and the current version code are written in a single commit, and native code is
	 * notified only after that write.
	 */
	private static void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		PokerLog.i(TAG, "Saving regId on app version " + appVersion + " regId " + regId);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
		onStoreRegisterationId();
	}

	/**
	 * A missing package becomes a RuntimeException with no catch on the paths shown, so it
	 * propagates out of init.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Reads the preferences directly, so it also returns tokens written by GcmBroadcastReceiver.
	 * Returns "" before setMainActivity runs or when no token is stored.
	 */
	public static String getPushToken() {
		if (activity_ == null) {
			return "";
		}
		SharedPreferences settings = activity_.getApplication().getSharedPreferences(EzPushManager.PREFS_NAME, Context.MODE_PRIVATE);
		if (settings == null) {
			return "";
		}
		return settings.getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Returns the device's ANDROID_ID, or "" when there is no activity, no content resolver, or no
	 * id.
	 */
	public static String getHwid() {
		if (activity_ == null || activity_.getApplication().getContentResolver() == null) {
			return "";
		}
		@SuppressWarnings("deprecation")
		String androidId = Settings.Secure.getString(activity_.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
		if(androidId == null) {
			androidId = "";
		}
		return androidId;
	}
}
