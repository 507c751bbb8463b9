/*
 * Sets up Airship push notifications for an Android app from settings supplied by native code. The
 * activity must be stored with setMainActivity before init or onResume run, because both read that
 * shared static field. init checks the native enable flag, then on the UI thread builds config
 * options and takes off. When the library is ready, it installs a notification factory and turns
 * user notifications on. onResume, when enabled, passes any Play Services error to the library's
 * helper, but only if the Play Store is available.
 */
package com.bralevo.uairship;

import android.app.Activity;
import android.graphics.Color;

import com.bralevo.PokerLog;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.google.PlayServicesUtils;
import com.urbanairship.push.notifications.DefaultNotificationFactory;

public class UAitshipHelper {

	/**
	 * The native methods supply the enable flag, the development and production credentials, the
	 * environment choice and the sender id that init reads.
	 */
	public static native boolean isEnable();
    public static native String getDevAppKey();
    public static native String getDevAppSecret();
    public static native String getProdAppKey();
    public static native String getProdAppSecret();
    public static native boolean isProduction();
    public static native String getSenderId();

    private static final String TAG = "UAitshipHelper";
    /**
     * Stays null until setMainActivity is called.
     */
    private static Activity activity_ = null;

    public static void setMainActivity(Activity activity)
    {
        PokerLog.i(TAG, "setActivity()");
        activity_ = activity;
    }

    public static void init()
    {
        PokerLog.i(TAG, "init()");

        // Without an activity there is no context for resources or the application, so init does
        // nothing.
        if (activity_ == null)
        {
            PokerLog.e(TAG, "init() activity_ == null");
            return;
        }

        PokerLog.i(TAG, "init() getDevAppKey = " + getDevAppKey());
        PokerLog.i(TAG, "init() getProdAppKey = " + getProdAppKey());
        PokerLog.i(TAG, "init() getSenderId = " + getSenderId());
        PokerLog.i(TAG, "init() isProduction = " + isProduction());

        if (isEnable())
        {
            // Configuration runs later on the UI thread, so init returns before takeOff has
            // happened.
            activity_.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // Notification icon is looked up by name so the app may supply its own drawable
                        final int resID = activity_.getResources().getIdentifier("ic_notification", "drawable", activity_.getPackageName());
                        // If no such drawable exists, getIdentifier returns 0, and that 0 is
                        // passed on as the icon.
                        PokerLog.i(TAG, "init() resID = " + resID);

                        // isProduction decides which of the two key and secret pairs the library
                        // uses.
                        AirshipConfigOptions options = new AirshipConfigOptions.Builder()
                                .setInProduction(isProduction())
                                .setDevelopmentAppKey(getDevAppKey())
                                .setDevelopmentAppSecret(getDevAppSecret())
                                .setProductionAppKey(getProdAppKey())
                                .setProductionAppSecret(getProdAppSecret())
                                .setGcmSender(getSenderId())
                                .setNotificationIcon(resID)
                                .build();

                        UAirship.takeOff(activity_.getApplication(), options, new UAirship.OnReadyCallback()
                        {
						    /**
						     * Called when take off is complete.
						     *
						     * @param airship The UAirship instance.
						     */
                            @Override
						    public void onAirshipReady(UAirship airship)
                            {
                                // Runs once takeoff completes; the same resID becomes the small
                                // icon, shown with a transparent accent colour.
                                DefaultNotificationFactory defaultNotificationFactory = new DefaultNotificationFactory(activity_.getApplication());
                                defaultNotificationFactory.setSmallIconId(resID);
                                defaultNotificationFactory.setColor(Color.TRANSPARENT);
                                airship.getPushManager().setNotificationFactory(defaultNotificationFactory);
                                airship.getPushManager().setUserNotificationsEnabled(true);
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        // Any exception from configuring or takeoff is only printed, so the caller
                        // of init is not told.
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public static void onResume()
    {
        // Skips the Play Services check when push is disabled.
        if (!isEnable())
        {
            return;
        }

        PokerLog.i(TAG, "onResume()");

        if (PlayServicesUtils.isGooglePlayStoreAvailable(activity_))
        {
            PlayServicesUtils.handleAnyPlayServicesError(activity_);
        }
    }
}
