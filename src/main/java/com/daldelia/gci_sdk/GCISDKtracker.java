/*
 * Gives host code public calls for reporting registration, login and deposit events, each
 * forwarded to the Tracking singleton with the stored application context.
 */
package com.daldelia.gci_sdk;

import android.content.Context;

import org.json.JSONObject;

public class GCISDKtracker {

    private static GCISDKtracker mInstance= null;
    private Context context;

    /**
     * Keeping only the application context keeps the static instance from holding an Activity
     * alive.
     */
    private GCISDKtracker(Context applicationContext)
    {
        context = applicationContext;
    }

    public static GCISDKtracker getInstance(Context context)
    {
        if (mInstance == null)
        {
            mInstance = new GCISDKtracker(context.getApplicationContext());
        }
        return mInstance;
    }


    // username, PlayerCode
    public void registrationTracker(String userName, String playerCode) {

        Tracking.getInstance(context).trackRegistration(userName, playerCode);

    }
    // username, PlayerCode
    public void LoginTracker(String userName, String playerCode) {

        Tracking.getInstance(context).trackLogin(userName, playerCode);
    }

    // accountDeposit
    public void depositTracker(JSONObject data) {
        Tracking.getInstance(context).trackDeposit(data);

    }

}
