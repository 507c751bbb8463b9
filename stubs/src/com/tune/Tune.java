/*
 * Stand-in for the Tune (HasOffers) SDK (an attribution service, not rebuilt here): there is no
 * instance before init, and each call is logged under the tag "Tune".
 */
package com.tune;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Tune {
    private static final String TAG = "Tune";
    private static Tune instance = null;

    public static Tune init(Context context, String advertiserId, String conversionKey) {
        Log.i(TAG, "init advertiser=" + advertiserId + " key=" + conversionKey);
        instance = new Tune();
        return instance;
    }

    public static Tune getInstance() {
        return instance;
    }

    public void measureEvent(String eventName) {
        Log.i(TAG, "measureEvent " + eventName);
    }

    public void measureEvent(TuneEvent event) {
        Log.i(TAG, "measureEvent " + event);
    }

    public void setReferralSources(Activity activity) {
        Log.i(TAG, "setReferralSources " + activity.getClass().getSimpleName());
    }

    public void measureSession() {
        Log.i(TAG, "measureSession");
    }
}
