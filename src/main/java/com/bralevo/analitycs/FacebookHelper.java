/*
 * Forwards app events, a user id and user properties to the Facebook app-events logger. init posts
 * SDK setup and the logger's creation, then start posts started_ = true, and stop posts started_ =
 * false. Each tracking method posts a runnable that acts only when logger_ exists and started_ is
 * true, so calls made before init, after failed setup or after stop are dropped. The flags are
 * never read off the UI thread, so no locking is needed; trackLoggedIn only writes a local log
 * line.
 */
package com.bralevo.analitycs;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.bralevo.PokerLog;

import java.util.Map;

/**
 * Every Facebook call is posted to the UI thread, so logger_ and started_ are only touched there.
 * If setMainActivity has not been called, runOnUiThread throws on the null activity and the outer
 * catch drops the call.
 */
public class FacebookHelper
{
    private static final String TAG = "FacebookHelper";
    private static Activity activity_ = null;
    /**
     * Stays null until init's posted setup completes; every tracking runnable tests it.
     */
    private static AppEventsLogger logger_ = null;
    /**
     * Set by start and cleared by stop; together with logger_ it gates every tracking runnable.
     */
    private static boolean started_ = false;

    public static void setMainActivity(Activity activity)
    {
        PokerLog.i(TAG, "setActivity()");
        activity_ = activity;
    }

    /**
     * Initialization and start() are posted in that order, so started_ becomes true only after
     * logger_ is created or its creation has failed. When called on the UI thread, both run at
     * once in the same order.
     */
    static public void init(final String appkey) {

        PokerLog.i(TAG, "FacebookHelper.init() " + appkey);
        PokerLog.i(TAG, "FacebookHelper.init() activity = " + activity_);
        try {

            // Run on the UI thread
            activity_.runOnUiThread(new Runnable() {
                public void run()
                {
                    try {
                        // All setup steps share one try, so if any step throws, logger_ is not
                        // assigned and later tracking calls are skipped.
                        FacebookSdk.setApplicationId(appkey);
                        FacebookSdk.sdkInitialize(activity_.getApplicationContext());
                        AppEventsLogger.activateApp(activity_, appkey);
                        logger_ = AppEventsLogger.newLogger(activity_, appkey);
                    }
                    catch ( Exception e )
                    {
                        PokerLog.e(TAG, "FacebookSdk.sdkInitialize failed ");
                        e.printStackTrace();
                    }
                }
            });
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        // start is called even if posting the setup failed; with activity_ null, its own post
        // fails the same way and is caught.
        start();
    }

    static public void start()
    {
        PokerLog.i(TAG, "FacebookHelper.start()");
        try {

            // Run on the UI thread
            activity_.runOnUiThread(new Runnable() {
                public void run()
                {
                    try {
                        started_ = true;
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    static public void stop()
    {
        PokerLog.i(TAG, "FacebookHelper.stop()");
        try {

            // Run on the UI thread
            activity_.runOnUiThread(new Runnable() {
                public void run()
                {
                    try {
                        started_ = false;
                    }
                    catch ( Exception e )
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void trackEvent( final String aEvent ) {

        PokerLog.i(TAG, "FacebookHelper.trackEvent() " + aEvent);
        try {

            // Run on the UI thread
            activity_.runOnUiThread(new Runnable() {
              public void run()
              {
                  try {
                      // When init has not run, setup failed or stop has run, the event is logged
                      // as skipped and discarded rather than queued.
                      if ( logger_ != null && started_ ) {
                          logger_.logEvent(aEvent);
                      }
                      else {
                          PokerLog.i(TAG, "FacebookHelper.trackEvent() skipped");
                      }
                  }
                  catch ( Exception e )
                  {
                      PokerLog.e(TAG, "FacebookHelper.trackEvent() skipped");
                      e.printStackTrace();
                  }
              }
            });
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void trackScreen( final String aScreen ) {

        PokerLog.i(TAG, "FacebookHelper.trackScreen() " + aScreen);
        try {

            // Run on the UI thread
            activity_.runOnUiThread(new Runnable() {
                public void run()
                {
                    if ( logger_ != null && started_ ) {
                        // A screen is sent as a plain event named after the screen, so
                        // trackScreen("Lobby") and trackEvent("Lobby") send the same event.
                        logger_.logEvent(aScreen);
                    }
                }
            });

        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void trackEvent( final String aEvent, final Map<String,String> aParam ) {

        PokerLog.i(TAG, "FacebookHelper.trackEventWithParam() " + aEvent);
        // aParam.toString() runs before the try, so a null map throws to the caller rather than
        // being caught.
        PokerLog.i(TAG, "FacebookHelper.trackEventWithParam() " + aParam.toString());

        try {

            // Run on the UI thread
            activity_.runOnUiThread(new Runnable() {
                public void run()
                {
                    // The map is read when the runnable runs, not when trackEvent is called, so
                    // changes the caller makes to aParam in between appear in the sent event.
                    if ( logger_ != null && started_ ) {
                        Bundle params = new Bundle();
                        for (Map.Entry<String, String> entry : aParam.entrySet())
                        {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            params.putString(key,value);
                        }
                        // The numeric value is passed as 0, so the event carries only its name and
                        // the string parameters.
                        logger_.logEvent(aEvent, 0, params);
                    }
                }
            });

        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Only writes a log line; nothing is sent to the Facebook logger.
     */
    public static void trackLoggedIn( String sUsername) {

        PokerLog.i(TAG, "FacebookHelper.trackLoggedIn() " + sUsername);

    }

    public static void trackLoggedOut() {

        PokerLog.i(TAG, "trackLoggedIn.trackLoggedOut() ");

        try {

            // Run on the UI thread
            activity_.runOnUiThread(new Runnable() {
                public void run()
                {
                    if ( logger_ != null && started_ ) {
                        // Clears the user id set by setCustomerId, but only while the logger
                        // exists and is started, so a logout after stop leaves that id in place.
                        AppEventsLogger.clearUserID();
                    }
                }
            });
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void setProfileAttribute( final String sKey, final String sValue) {

        PokerLog.i(TAG, "FacebookHelper.setProfileAttribute() " + sKey);
        try {

            // Run on the UI thread
            activity_.runOnUiThread(new Runnable() {
                public void run()
                {
                    if ( logger_ != null && started_ ) {

                        Bundle userProps = new Bundle();
                        userProps.putString(sKey, sValue);
                        // The completion callback is empty, so the result of the property update
                        // is ignored.
                        AppEventsLogger.updateUserProperties(userProps, new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {
                            }
                        });
                    }
                }
            });
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void setCustomerId( final String sId) {

        PokerLog.i(TAG, "FacebookHelper.setCustomerId() " + sId);
        try {

            // Run on the UI thread
            activity_.runOnUiThread(new Runnable() {
                public void run()
                {
                    if ( logger_ != null && started_ ) {
                        // setUserID is static and does not use logger_, yet it still runs only
                        // when the logger exists and is started.
                        AppEventsLogger.setUserID(sId);
                    }
                }
            });

        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
}
