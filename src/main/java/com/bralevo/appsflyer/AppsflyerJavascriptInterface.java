/*
 * Lets a web page report player events to AppsFlyer through the WebView JavaScript bridge. The
 * bridge methods cover a new registration, a first deposit and a login, and each passes to a
 * private sender. Each sender builds a string-keyed event map and hands it to
 * AppsflyerManager.trackEvent. The login path also sets the AppsFlyer customer user id first. The
 * Context given to the constructor is used only to show toasts.
 */
package com.bralevo.appsflyer;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.appsflyer.AFInAppEventType;
import com.bralevo.PokerLog;

import java.util.HashMap;
import java.util.Map;

public class AppsflyerJavascriptInterface {

	private static final String TAG = AppsflyerJavascriptInterface.class.getSimpleName();
	/**
	 * Holds the id from the most recent pushUserID call, and stays null until the page first calls
	 * it.
	 */
	public String IMSUserId = null;

	public static native void registerUser(String userid);

	/** Instantiate the interface and set the context. */
	public AppsflyerJavascriptInterface(Context context) {
		this.context = context;
	}

	/** The context that was passed to the constructor. */
	private Context context;

	public String getNamespace() {
		return "JSFrame";
	}

	/** Show a toast from the web page. */
	@JavascriptInterface
	public void showAndroidToast(String toast) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void trackNewUser(String playerID) {
		// Native code receives the player id before the registration event is sent.
		registerUser(playerID);
		sendRegisterUserId(playerID);
	}

	@JavascriptInterface
	public void trackFirstDeposit(String depositAmount, String currencyCode, String currencySymbol) {
		// Only the amount and the currency code reach the event. The amount is sent as the same
		// string it arrived as, with no number parsing.
		sendDeposit(depositAmount, currencyCode);
	}

	@JavascriptInterface
	public void pushUserID(String userID) {
		IMSUserId = userID;
		sendLoginUserId(userID);
	}

	private void sendLoginUserId(String userID) {
		PokerLog.d(TAG,"[" + TAG + "]sendLoginUserId: " +userID);
		// The customer user id is set to the same value that is placed in the af_login event's
		// IMSPlayerID field.
		AppsflyerManager.setCustomerUserId(userID);
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("IMSPlayerID", userID);
		AppsflyerManager.trackEvent("af_login", eventValue);
	}

	private void sendDeposit(String revenue, String currency) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", revenue);
		eventValue.put("af_currency", currency);
		PokerLog.d(TAG, "[" + TAG + "]sendDeposit: " + eventValue.toString());
		AppsflyerManager.trackEvent("af_purchase", eventValue);
	}

	private void sendRegisterUserId(String userID) {
		PokerLog.d(TAG,"[" + TAG + "]sendRegisterUserId: " + userID);
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("IMSPlayerID", userID);
		AppsflyerManager.trackEvent(AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
	}
}
