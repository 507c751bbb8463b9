/*
 * Writes and reads cookies in the WebView cookie store, using the Application of an Activity
 * handed in through setMainActivity. setCookie stores one key=value cookie for a domain with path
 * "/", and logCookie logs whatever cookie string the store returns for a domain. Both do nothing
 * until an activity has been set. Both turn on cookie acceptance and sync the store before they
 * touch it.
 */
package com.bralevo;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public class CookieUtils 
{
	private static final String TAG = "CookieUtils";
	
	/**
	 * Set by setMainActivity. While it is null, setCookie and logCookie return without doing
	 * anything.
	 */
	private static Activity activity_ = null;
	
	public static void setMainActivity(Activity activity)
	{
		PokerLog.i(TAG, "setActivity()");
		activity_ = activity;
	}
	
	public static void setCookie(String domain, String key, String value)
    {
		if (activity_ != null) 
		{
	        // The sync manager is built from the Application context and synced both before and
	        // after the write, so the store is flushed on either side of the change.
	        CookieSyncManager manager = CookieSyncManager.createInstance(activity_.getApplication());
	        manager.sync();
	        
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.setAcceptCookie(true);
	        // Builds a single Set-Cookie style string. For example, key "sid" and value "42" give
	        // "sid=42; path=/; domain=" followed by the domain and ";". Key and value are inserted
	        // as given, without escaping.
	        String cookie_string = key+"="+ value + "; path=/; domain=" + domain + ";";
	        cookieManager.setCookie(domain, cookie_string);
	        manager.sync();
		}
    }
	
	public static void logCookie(String domain)
    {		
		if (activity_ != null)
		{
	        CookieSyncManager manager = CookieSyncManager.createInstance(activity_.getApplication());
	        manager.sync();
	        
	        CookieManager cookieManager = CookieManager.getInstance();
	        cookieManager.setAcceptCookie(true);        
	        String cookie = cookieManager.getCookie(domain);        
	        // getCookie returns null when the store holds nothing for the domain, so that case
	        // gets its own log line.
	        if (cookie != null)
	        {
				PokerLog.d(TAG, "[CookieUtils]cookie::LogCookie: "+cookie);
	        }
	        else
	        {
				PokerLog.d(TAG, "[CookieUtils]cookie::LogCookie: cookie for domain ["+domain+"] not found" );
	        }
		}
    }
}
