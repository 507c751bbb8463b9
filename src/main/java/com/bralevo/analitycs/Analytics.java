/*
 * Fans app lifecycle calls out to the analytics helpers. setMainActivity hands one Activity to all
 * four helpers, onNewIntent reaches only LocalyticsHelper, and onResume reaches only
 * HasoffersHelper, using the activity stored earlier, so setMainActivity must run first.
 */
package com.bralevo.analitycs;

import android.app.Activity;
import android.content.Intent;

import com.bralevo.PokerLog;

public class Analytics
{
    private static final String TAG = "Analytics";
    private static Activity activity_ = null;

    public static void setMainActivity(Activity activity)
    {
        PokerLog.i(TAG, "setActivity()");
        activity_ = activity;
        LocalyticsHelper.setMainActivity(activity_);
        AnswersHelper.setMainActivity(activity_);
        FacebookHelper.setMainActivity(activity_);
        HasoffersHelper.setMainActivity(activity_);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        PokerLog.i(TAG, "onNewIntent()");
        LocalyticsHelper.onNewIntent(activity,intent);
    }

    public static void onResume(Activity activity) {
        HasoffersHelper.onResume(activity_);
    }
}
