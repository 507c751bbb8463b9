/*
 * Sends custom events, screen views and a user identifier to Crashlytics and its Answers
 * component, logging each call through PokerLog first. Each method catches and prints any
 * exception raised inside its try, so SDK failures do not reach the caller.
 */
package com.bralevo.analitycs;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.crashlytics.android.answers.CustomEvent;
import com.bralevo.PokerLog;

import java.util.Map;

public class AnswersHelper
{
    private static final String TAG = "AnswersHelper";
    private static Activity activity_ = null;

    public static void setMainActivity(Activity activity)
    {
        PokerLog.i(TAG, "AnswersHelper.setActivity()");
        activity_ = activity;
    }

    public static void trackEvent( String aEvent ) {

        PokerLog.i(TAG, "AnswersHelper.trackEvent() " + aEvent);
        try {
            // When Answers has no instance the event is dropped; getInstance is then called a
            // second time to do the actual logging.
            if ( Answers.getInstance() != null ) {
                Answers.getInstance().logCustom(new CustomEvent(aEvent));
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void trackScreen( String aScreen ) {

        PokerLog.i(TAG, "AnswersHelper.trackScreen() " + aScreen);
        try {
            if ( Answers.getInstance() != null ) {
                // A screen view is sent as a content-view event whose content name is aScreen.
                Answers.getInstance().logContentView(new ContentViewEvent().putContentName(aScreen));
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void trackEvent( String aEvent, Map<String,String> aParam ) {

        PokerLog.i(TAG, "AnswersHelper.trackEventWithParam() " + aEvent);
        // aParam.toString() runs before the try, so a null map throws to the caller instead of
        // being caught.
        PokerLog.i(TAG, "AnswersHelper.trackEventWithParam() " + aParam.toString());

        try {

            CustomEvent ce = new CustomEvent(aEvent);

            // Each map entry becomes one custom attribute, e.g. {"chips":"500"} adds attribute
            // chips = 500, and the event is logged once after the loop.
            for (Map.Entry<String, String> entry : aParam.entrySet())
            {
                String key = entry.getKey();
                String value = entry.getValue();

                ce.putCustomAttribute(key, value);
            }

            if ( Answers.getInstance() != null ) {
                Answers.getInstance().logCustom(ce);
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void setCustomerId( String aId ) {

        PokerLog.i(TAG, "Crashlytics.setCustomerId() " + aId);
        try {
            // The id reaches Crashlytics as the user name rather than through Answers.
            Crashlytics.setUserName(aId);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
}
