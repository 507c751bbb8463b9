/*
 * Static wrapper around the AppsFlyer SDK that shares one Activity, set by setMainActivity. That
 * Activity supplies the context for both initialize and trackEvent, so setMainActivity has to run
 * first. initialize registers a conversion listener and then starts tracking with the dev key. The
 * listener passes install conversion data to native code as JSON text, or passes on the failure
 * message. Events are sent through two trackEvent overloads: one parses a JSON string into
 * parameters, and the other takes a ready-made map.
 */
package com.bralevo.appsflyer;

import android.app.Activity;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bralevo.JsonUtils;
import com.bralevo.PokerLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppsflyerManager {
	private static final String TAG = "AppsflyerManager";
	
	/**
	 * This is null until setMainActivity runs. Until then, calls that read it fail with
	 * NullPointerException, which initialize and the JSON-string trackEvent catch and log.
	 */
	private static Activity activity_ = null;

	public native static boolean isDebug();

	public native static void onConversionDataReceived(String conversionData);
	public native static void onConversionDataRequestFailure(String errorDescription);
	
	public static void setMainActivity(Activity activity) {
		PokerLog.i(TAG, "setActivity()");
		activity_ = activity;
	}

	public static void initialize(String devKey) {
		PokerLog.i(TAG, "[" + TAG + "]" + "Init Appsflyer devkey = " + devKey);
		try {
			// The conversion map is turned into a JSONObject, and its string form goes to native
			// onConversionDataReceived. Any exception from the conversion or from the native call
			// is printed and dropped.
			AppsFlyerLib.getInstance().registerConversionListener(activity_.getApplicationContext(), new AppsFlyerConversionListener() {
				@Override
				public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
					PokerLog.i(TAG, "[" + TAG + "]" + "onInstallConversionDataLoaded = " + conversionData.toString());
					try {
						JSONObject conversionDataJsonObject = JsonUtils.mapToJson(conversionData);
						AppsflyerManager.onConversionDataReceived(conversionDataJsonObject.toString());
					} catch (Exception e) {
						PokerLog.i(TAG, "[" + TAG + "]" + "onInstallConversionDataLoaded [exception]");
						e.printStackTrace();
					}
				}

				// App-open attribution is only logged and is not passed to native code.
				public void onAppOpenAttribution(Map<String, String> conversionData) {
					PokerLog.i(TAG, "[" + TAG + "]" + "SendTrackingFunction onAppOpenAttribution");
				}

				@Override
				public void onInstallConversionFailure(String errorMessage) {
					PokerLog.d(TAG, "[" + TAG + "]" + "error getting conversion data: " + errorMessage);
					try {
						AppsflyerManager.onConversionDataRequestFailure(errorMessage);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Attribution failures are only logged, unlike install conversion failures, which
				// are forwarded to native code.
				public void onAttributionFailure(String errorMessage) {
					PokerLog.i(TAG, "[" + TAG + "]" + "SendTrackingFunction onAttributionFailure");
				}
			});
			PokerLog.i(TAG, "[" + TAG + "]" + "AppsFlyerLib.getInstance().startTracking devkey = " + devKey);
			// Any exception from registering the listener or from starting tracking, including a
			// null activity_, is caught here, so initialize never throws.
			AppsFlyerLib.getInstance().startTracking(activity_.getApplication(), devKey);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Delegates to setCustomerUserId and only adds a log line of its own.
	 */
	public static void setCustomUserID(String customerId) {
		PokerLog.i(TAG, "[" + TAG + "]" + "setCustomUserID: " + customerId);
		AppsflyerManager.setCustomerUserId(customerId);
	}
	
	/**
	 * If revenueValue cannot be parsed as a JSON object, for example the text "abc" or null, the
	 * event is still sent with an empty parameter map. Send failures are logged rather than
	 * thrown.
	 */
	@SuppressWarnings("unchecked")
	public static void trackEvent(String event, String revenueValue)
	{	
		PokerLog.i(TAG, "[" + TAG + "]" + "trackEvent");
		Map<String, Object> eventValue;

		try {
			JSONObject json  = new JSONObject(revenueValue);
			eventValue = JsonUtils.jsonToMap(json);
		} catch (Exception e) {
			PokerLog.w(TAG, "[" + TAG + "]" + "trackEvent [params not created]");
			e.printStackTrace();
			eventValue = new HashMap<String, Object>();
		}
		
		try {
			PokerLog.i(TAG, "[" + TAG + "]" + "trackEvent [start send] event = " + event);
			PokerLog.i(TAG, "[" + TAG + "]" + "trackEvent [start send] param = " + eventValue.toString());
			AppsFlyerLib.getInstance().trackEvent(activity_.getApplicationContext(), event, eventValue);
			PokerLog.i(TAG, "[" + TAG + "]" + "trackEvent [sended]");
		} catch (Exception e) {
			PokerLog.w(TAG, "[" + TAG + "]" + "trackEvent [not send]");
			e.printStackTrace();
		}
	}
	
	/**
	 * This overload has no try block, so a null activity_ or a null eventValue throws to the
	 * caller. The JavaScript interface's senders call this version.
	 */
	@SuppressWarnings("unchecked")
	public static void trackEvent(String event, Map<String, Object> eventValue)
	{	
		PokerLog.i(TAG, "[" + TAG + "]" + "trackEvent [start send] event = " + event);
		PokerLog.i(TAG, "[" + TAG + "]" + "trackEvent [start send] param = " + eventValue.toString());
		AppsFlyerLib.getInstance().trackEvent(activity_.getApplicationContext(), event, eventValue);
		PokerLog.i(TAG, "[" + TAG + "]" + "trackEvent [sended]");
	}
	
	public static void setCustomerUserId(String userID) {
		PokerLog.i(TAG, "[" + TAG + "]" + "setCustomerUserId [" + userID + "]");
		AppsFlyerLib.getInstance().setCustomerUserId(userID);
	}
}
