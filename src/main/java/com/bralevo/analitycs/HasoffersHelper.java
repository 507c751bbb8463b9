/*
 * Reports sessions, events and screens to the Tune measurement SDK. setMainActivity stores the
 * activity and, when the native isEnable() returns true, initializes Tune with the natively
 * supplied advertiser id and conversion key; onResume records referral sources and a session under
 * the same check. The tracking methods check only whether Tune.getInstance() is null, and each
 * method catches exceptions from its body and logs their message.
 */
package com.bralevo.analitycs;

import android.app.Activity;

import com.bralevo.PokerLog;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;

import java.util.ArrayList;
import java.util.Map;

public class HasoffersHelper
{
    private static final String TAG = "HasoffersHelper";
    private static Activity activity_ = null;

    /**
     * These three are native, so their library must be loaded before setMainActivity or onResume
     * runs; otherwise the call throws UnsatisfiedLinkError, an Error that the catch (Exception)
     * blocks do not catch.
     */
    public native static String getConversionKey();
    public native static String getAdvertiserID();
    public native static boolean isEnable();

    public static void setMainActivity(Activity activity)
    {
        PokerLog.i(TAG, "HasoffersHelper.setActivity()");
        try {
            activity_ = activity;
            boolean enable = isEnable();
            PokerLog.i(TAG, "HasoffersHelper.setActivity() enable = " + enable);
            if ( enable ) {
                // Each native getter is called twice, once for the log line and once for
                // Tune.init.
                PokerLog.i(TAG, "HasoffersHelper.setActivity() getAdvertiserID = " + getAdvertiserID());
                PokerLog.i(TAG, "HasoffersHelper.setActivity() getConversionKey = " + getConversionKey());
                Tune.init(activity_, getAdvertiserID(), getConversionKey());
            }
        }
        catch ( Exception e ) {
            PokerLog.i(TAG, "HasoffersHelper.setActivity() [Exception] " + e.getMessage());
            e.printStackTrace();
        }
    }

    public static void trackEvent( String aEvent ) {

        PokerLog.i(TAG, "HasoffersHelper.trackEvent() " + aEvent);
        try {
            // No enable check here: if Tune was never initialized, the null instance makes the
            // call a no-op.
            if ( Tune.getInstance() != null ) {
                Tune.getInstance().measureEvent( aEvent );
            }
        }
        catch ( Exception ex ) {
            PokerLog.i(TAG, "HasoffersHelper.trackEvent(" + aEvent + ") [Exception] " + ex.getMessage());
            ex.printStackTrace();
        }
    }


    public static void trackScreen( String aScreen ) {

        PokerLog.i(TAG, "HasoffersHelper.trackScreen() " + aScreen);
        try {
            if ( Tune.getInstance() != null ) {
                // A screen is measured as an event named after it, with attribute1 set to "screen"
                // to mark it as a screen view.
                Tune.getInstance().measureEvent( new TuneEvent(aScreen).withAttribute1("screen") );
            }
        }
        catch ( Exception ex ) {
            PokerLog.i(TAG, "HasoffersHelper.trackScreen(" + aScreen + ") [Exception] " + ex.getMessage());
            ex.printStackTrace();
        }

    }

    public static void trackEvent( String aEvent, Map<String,String> aParam ) {

        PokerLog.i(TAG, "HasoffersHelper.trackEventWithParam() " + aEvent);
        // aParam.toString() runs before the try, so a null map throws to the caller.
        PokerLog.i(TAG, "HasoffersHelper.trackEventWithParam() " + aParam.toString());
        try
        {
            ArrayList<TuneEventItem> tuneEventItems = new ArrayList<>();

            for (Map.Entry<String, String> entry : aParam.entrySet())
            {
                String key = entry.getKey();
                String value = entry.getValue();
                // Each entry becomes one event item named by the key with the value in attribute1,
                // e.g. {"table":"holdem"} gives one item table with attribute1 holdem.
                tuneEventItems.add(new TuneEventItem(key).withAttribute1(value));
            }
            if ( Tune.getInstance() != null ) {
                Tune.getInstance().measureEvent(new TuneEvent(aEvent).withEventItems(tuneEventItems));
            }
        }
        catch ( Exception ex ) {
            PokerLog.i(TAG, "HasoffersHelper.trackEventWithParam(" + aEvent + ") [Exception] " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    public static void onResume(Activity activity) {

        PokerLog.i(TAG, "HasoffersHelper.onResume()");
        try {
            boolean enable = isEnable();
            PokerLog.i(TAG, "HasoffersHelper.onResume() enable = " + enable);
            if ( enable ) {
                if ( Tune.getInstance() != null ) {
                    // Referral sources come from the activity passed in, which Analytics.onResume
                    // supplies as the stored main activity; they are set before the session is
                    // measured.
                    Tune.getInstance().setReferralSources(activity);
                    Tune.getInstance().measureSession();
                }
            }
        }
        catch ( Exception ex ) {
            PokerLog.i(TAG, "HasoffersHelper.onResume() [Exception] " + ex.getMessage() );
            ex.printStackTrace();
        }
    }
}
