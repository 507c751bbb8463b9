/*
 * Tests the analytics helpers against stubbed libraries that log each call under the library's
 * name, comparing the exact recorded sequence of call texts. The AppsFlyer and Facebook logs
 * already hold two entries from the launch, so those lists are read from index 2. native.* system
 * properties set through setNative decide whether Tune is enabled.
 */
package com.bralevo.analitycs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.bralevo.AppTest;
import com.bralevo.appsflyer.AppsflyerJavascriptInterface;
import com.bralevo.appsflyer.AppsflyerManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnalyticsTest extends AppTest {

    /**
     * A fresh one-entry map per call, {stake=10}, used as the parameters of each helper's
     * parameterised event.
     */
    private static Map<String, String> stake() {
        Map<String, String> params = new HashMap<>();
        params.put("stake", "10");
        return params;
    }

    @Test
    public void appsFlyerTracksEventsUsersAndConversionFailures() {
        // JSON text is parsed into a map, so this logs {af_revenue=5}. Text that is not JSON logs
        // an empty map and no error.
        AppsflyerManager.trackEvent("af_purchase", "{\"af_revenue\":\"5\"}");
        AppsflyerManager.trackEvent("af_level", "not json");
        // The HashMap copy gives a modifiable map, which Map.of alone does not.
        AppsflyerManager.trackEvent("af_login", new HashMap<>(Map.of("IMSPlayerID", "p1")));
        // Both spellings end in the same library call, setCustomerUserId.
        AppsflyerManager.setCustomUserID("p1");
        AppsflyerManager.setCustomerUserId("p2");
        assertEquals(List.of("trackEvent af_purchase {af_revenue=5}", "trackEvent af_level {}",
                "trackEvent af_login {IMSPlayerID=p1}", "setCustomerUserId p1", "setCustomerUserId p2"),
                logs("AppsFlyer").subList(2, 7));

        // The failure is set before initialize, so the conversion request made there fails with
        // "timeout"; idle runs main-looper work before the native log is read.
        AppsFlyerLib.setConversionFailure("timeout");
        AppsflyerManager.initialize("dev");
        idle();
        assertTrue(logged("NativeAppsflyerManager", "onConversionDataRequestFailure timeout"));
    }

    @Test
    public void pageBridgeTracksNewUsersDepositsAndLogins() {
        AppsflyerJavascriptInterface page = new AppsflyerJavascriptInterface(activity);
        page.showAndroidToast("Welcome");
        page.trackNewUser("p7");
        // The revenue stays the text "10.50" beside the currency code; the symbol does not appear
        // in the logged event.
        page.trackFirstDeposit("10.50", "EUR", "€");
        page.pushUserID("p7");
        assertEquals("Welcome", ShadowToast.getTextOfLatestToast());
        assertEquals("p7", page.IMSUserId);
        // Of the four calls, only trackNewUser reaches native code, as registerUser.
        assertEquals(List.of("registerUser p7"), logs("NativeAppsflyerJavascriptInterface"));
        assertEquals(List.of("trackEvent af_complete_registration {IMSPlayerID=p7}",
                "trackEvent af_purchase {af_currency=EUR, af_revenue=10.50}",
                "setCustomerUserId p7", "trackEvent af_login {IMSPlayerID=p7}"), logs("AppsFlyer").subList(2, 6));
    }

    @Test
    public void answersGetsEventsScreensAndTheCustomer() {
        AnswersHelper.trackEvent("sit_down");
        AnswersHelper.trackScreen("Lobby");
        AnswersHelper.trackEvent("bet", stake());
        AnswersHelper.setCustomerId("c9");
        // A screen becomes a content view of type content, and an event without parameters carries
        // an empty map.
        assertEquals(List.of("logCustom sit_down {}", "logContentView content Lobby", "logCustom bet {stake=10}"),
                logs("Answers"));
        // The customer id reaches Crashlytics as the user name.
        assertTrue(logged("Crashlytics", "setUserName c9"));
    }

    @Test
    public void tuneMeasuresOnlyWhenEnabled() {
        // This is sent before the native switches and setMainActivity, and leaves no Tune entry:
        // the expected list starts with init.
        HasoffersHelper.trackEvent("ignored");
        setNative("HasoffersHelper.isEnable", "true");
        setNative("HasoffersHelper.getAdvertiserID", "adv");
        setNative("HasoffersHelper.getConversionKey", "key");
        HasoffersHelper.setMainActivity(activity);
        HasoffersHelper.trackEvent("sit_down");
        HasoffersHelper.trackScreen("Lobby");
        HasoffersHelper.trackEvent("bet", stake());
        // The pause and resume add the last two entries, setReferralSources with the activity's
        // name and measureSession.
        controller.pause().resume();
        // A screen is a measureEvent with attribute1 screen and no items. A parameterised event
        // has attribute1 null and its map as items written key:value.
        assertEquals(List.of("init advertiser=adv key=key", "measureEvent sit_down",
                "measureEvent Lobby attribute1=screen items=null", "measureEvent bet attribute1=null items=[stake:10]",
                "setReferralSources PokerActivity", "measureSession"), logs("Tune"));
    }

    @Test
    public void localyticsTracksAndMirrorsBalanceAttributes() {
        // init and start together log the first seven entries, ending with onActivityResume.
        LocalyticsHelper.init("app-key");
        LocalyticsHelper.start();
        LocalyticsHelper.trackEvent("sit_down");
        LocalyticsHelper.trackScreen("Lobby");
        LocalyticsHelper.trackEvent("bet", stake());
        // Logs a login with a null customer and method Native, then an upload; "bob" appears
        // nowhere in the entry.
        LocalyticsHelper.tagCustomerLoggedIn("bob");
        // The id is first copied into dimension 0, then set as the customer id.
        LocalyticsHelper.setCustomerId("c9");
        // These two exact names are copied to dimensions 1 and 2. The lower-case name below gets
        // no dimension, so the match is case-sensitive.
        LocalyticsHelper.setProfileAttribute("Is positive balance on first login", "yes");
        LocalyticsHelper.setProfileAttribute("Is positive balance on last session", "no");
        LocalyticsHelper.setProfileAttribute("is positive balance on first login", "x");
        LocalyticsHelper.setCustomDimension(3, "vip");
        // Logging out tags the event, uploads and resets dimensions 0 to 2 to unknown; dimension 3
        // is not reset.
        LocalyticsHelper.tagLoggedOut();
        LocalyticsHelper.stop();
        List<String> calls = logs("Localytics");
        assertEquals(List.of("setLoggingEnabled true", "integrate app-key", "setOption session_timeout = 1800",
                "setCustomDimension 0 = unknown", "setCustomDimension 1 = unknown", "setCustomDimension 2 = unknown",
                "onActivityResume PokerActivity", "tagEvent sit_down", "tagScreen Lobby", "tagEvent bet {stake=10}",
                "tagCustomerLoggedIn null Native {}", "upload", "setCustomDimension 0 = c9", "setCustomerId c9",
                "setProfileAttribute Is positive balance on first login = yes APPLICATION", "setCustomDimension 1 = yes",
                "setProfileAttribute Is positive balance on last session = no APPLICATION", "setCustomDimension 2 = no",
                "setProfileAttribute is positive balance on first login = x APPLICATION", "setCustomDimension 3 = vip",
                "tagCustomerLoggedOut {}", "upload", "setCustomDimension 0 = unknown", "setCustomDimension 1 = unknown",
                "setCustomDimension 2 = unknown", "onActivityPause PokerActivity"), calls);
    }

    @Test
    public void facebookLogsOnlyBetweenStartAndStop() {
        // A stop before init: the next event is logged by name, then reported as skipped.
        FacebookHelper.stop();
        FacebookHelper.trackEvent("before_init");
        FacebookHelper.init("1234567890");
        FacebookHelper.trackEvent("sit_down");
        FacebookHelper.trackScreen("Lobby");
        FacebookHelper.trackEvent("bet", stake());
        FacebookHelper.setCustomerId("c9");
        FacebookHelper.setProfileAttribute("level", "gold");
        FacebookHelper.trackLoggedOut();
        FacebookHelper.stop();
        FacebookHelper.trackEvent("after_stop");
        // Runs posted main-looper work so that every log line is in place before the checks.
        idle();
        assertEquals(List.of("FacebookHelper.trackEvent() before_init", "FacebookHelper.trackEvent() skipped",
                "FacebookHelper.init() 1234567890"), logs("FacebookHelper").subList(2, 5));
        assertTrue(logged("FacebookHelper", "FacebookHelper.trackEvent() sit_down"));
        // One skip comes from before init and one from after the final stop.
        assertEquals(2, logs("FacebookHelper").stream().filter(m -> m.equals("FacebookHelper.trackEvent() skipped")).count());
        // None of the calls between init and stop may log a failure.
        assertTrue(logs("FacebookHelper").stream().noneMatch(m -> m.contains("failed")));
    }
}
