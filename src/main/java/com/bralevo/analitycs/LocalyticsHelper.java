/*
 * Wraps the Localytics SDK. init integrates it with the app context and sets defaults, start and
 * stop map to activity resume and pause, and the other methods tag events, screens, login state
 * and profile data. Three custom dimensions carry user state: index 0 holds the customer id, 1 and
 * 2 mirror two balance profile attributes, and all three are set to "unknown" by init and
 * tagLoggedOut. setMainActivity must run before init, start or stop, since they use the stored
 * activity; each method catches and prints its exceptions.
 */
package com.bralevo.analitycs;

import android.app.Activity;
import android.content.Intent;

import com.localytics.android.Localytics;
import com.bralevo.PokerLog;

import java.util.HashMap;
import java.util.Map;

public class LocalyticsHelper
{
    private static final String TAG = "LocalyticsHelper";
    private static Activity activity_ = null;

    public static void setMainActivity(Activity activity)
    {
        PokerLog.i(TAG, "setActivity()");
        activity_ = activity;
    }

    static public void init(String appkey ) {

        PokerLog.i(TAG, "LocalyticsHelper.init() " + appkey);
        try {

            // Set up Localytics.
            Localytics.setLoggingEnabled(true);
            // If activity_ is still null this throws, and the catch skips integration and every
            // remaining setup step.
            Localytics.integrate(activity_.getApplicationContext(), appkey);

            Localytics.setOption("session_timeout", 1800L); // 30 minutes

            // Default values for the custom dimensions
            Localytics.setCustomDimension(0, "unknown");
            Localytics.setCustomDimension(1, "unknown");
            Localytics.setCustomDimension(2, "unknown");
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void start()
    {
        PokerLog.i(TAG, "LocalyticsHelper.start()");
        try {
            // Pairs with stop: start maps to onActivityResume and stop to onActivityPause, both on
            // the stored activity rather than the current one.
            Localytics.onActivityResume(activity_);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void stop()
    {
        PokerLog.i(TAG, "LocalyticsHelper.stop()");
        try {
            Localytics.onActivityPause(activity_);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void trackEvent( String aEvent ) {

        PokerLog.i(TAG, "LocalyticsHelper.trackEvent() " + aEvent);
        try {
            Localytics.tagEvent(aEvent);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void trackScreen( String aScreen ) {

        PokerLog.i(TAG, "LocalyticsHelper.trackScreen() " + aScreen);
        try {
            Localytics.tagScreen(aScreen);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void trackEvent( String aEvent, Map<String,String> aParam ) {

        PokerLog.i(TAG, "LocalyticsHelper.trackEventWithParam() " + aEvent);
        // aParam.toString() runs before the try, so a null map throws to the caller; otherwise the
        // map is passed to Localytics unchanged.
        PokerLog.i(TAG, "LocalyticsHelper.trackEventWithParam() " + aParam.toString());
        try {
            Localytics.tagEvent(aEvent,aParam);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void tagCustomerLoggedIn( String sUsername) {

        PokerLog.i(TAG, "LocalyticsHelper.tagCustomerLoggedIn() " + sUsername);

        try {
            // sUsername is only logged; Localytics receives no user id and an empty attribute map,
            // and upload is called at once to send the tag.
            Map<String, String> attributes = new HashMap<>();

            // first argument is User Id, and may be set to null if it is not available
            Localytics.tagCustomerLoggedIn(null, "Native", attributes);

            Localytics.upload();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void tagLoggedOut() {

        PokerLog.i(TAG, "LocalyticsHelper.tagLoggedOut() ");

        try {
            Map<String, String> attributes = new HashMap<>();
            Localytics.tagCustomerLoggedOut(attributes);

            Localytics.upload();

            // Resetting after the logout tag and upload restores init's defaults, so later data is
            // no longer labeled with the previous customer's id or balance flags.
            Localytics.setCustomDimension(0, "unknown");
            Localytics.setCustomDimension(1, "unknown");
            Localytics.setCustomDimension(2, "unknown");
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void setProfileAttribute( final  String sKey, final String sValue) {

        PokerLog.i(TAG, "LocalyticsHelper.setProfileAttribute() " + sKey);
        try {
            Localytics.setProfileAttribute(sKey, sValue, Localytics.ProfileScope.APPLICATION);
            // Only these two exact keys are mirrored, into dimensions 1 and 2; any other key is
            // stored only as an application-scope profile attribute. E.g. key "Is positive balance
            // on last session" with value "true" sets dimension 2 to "true".
            if ( "Is positive balance on first login".equals(sKey)) {
                setCustomDimension(1,sValue);
            }
            else
            if ( "Is positive balance on last session".equals(sKey)) {
                setCustomDimension(2,sValue);
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Logs only the index, not the value; setProfileAttribute routes the balance keys through
     * here.
     */
    public static void setCustomDimension( int iIndex, String sValue) {

        PokerLog.i(TAG, "LocalyticsHelper.setCustomDimension() " + iIndex);
        try {
            Localytics.setCustomDimension(iIndex, sValue);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }
    public static void setCustomerId(String sId) {
        PokerLog.i(TAG, "LocalyticsHelper.setCustomerId() " + sId);
        try {
            // Dimension 0 is set to the id as well, keeping it in step with the customer id until
            // tagLoggedOut resets it to "unknown".
            Localytics.setCustomDimension(0, sId);
            Localytics.setCustomerId(sId);
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static void onNewIntent(Activity activity, Intent intent) {

        PokerLog.i(TAG, "LocalyticsHelper.onNewIntent()");
        try {
            Localytics.onNewIntent(activity,intent);
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }
}
