/*
 * Robolectric tests of the GCI SDK singleton: starting it with InitParams, turning AppsFlyer
 * conversion data into affiliate JSON, sending registration, login and deposit events, and
 * bridging WebView page messages. Most checks read the log entries that the Appsee and AppsFlyer
 * stubs write for each call. The stub's conversion data is static and is posted to the main looper
 * by startTracking, so a test must set it before startSDK and idle the looper before reading the
 * affiliate JSON.
 */
package com.daldelia.gci_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.appsflyer.AppsFlyerLib;
import com.bralevo.AppTest;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GciSdkTest extends AppTest {

    /**
     * Each field gets a distinct value, so an affiliate result shows which profile and referer
     * pair the SDK chose: default, missing or system-unavailable.
     */
    private static InitParams params() {
        InitParams params = new InitParams();
        params.APPSEE_API_KEY = "appsee-key";
        params.APPSFLYER_DEV_KEY = "af-key";
        params.ADVERTISER = "adv";
        params.CREFERER = "default-ref";
        params.PROFILE_ID = "default-profile";
        params.MISSING_CREFERER = "missing-ref";
        params.MISSING_PROFILE_ID = "missing-profile";
        params.SYSTEM_UNAVAILABLE_CREFERER = "down-ref";
        params.SYSTEM_UNAVAILABLE_PROFILE_ID = "down-profile";
        params.ApseePrefix = "gci_";
        return params;
    }

    /** The affiliate data that the SDK derives from AppsFlyer's conversion data, as "profile/creferer". */
    private String affiliate(String... conversion) throws Exception {
        // The arguments are read as key, value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < conversion.length; i += 2) {
            data.put(conversion[i], conversion[i + 1]);
        }
        AppsFlyerLib.setConversionData(data);
        GCISDK.getInstance().startSDK(activity.getApplication(), params());
        // The stub posts the conversion callback to the main looper, so the affiliate JSON is only
        // filled in after this runs.
        idle();
        JSONObject affiliate = new JSONObject(GCISDK.getInstance().getAffiliateJSON());
        assertEquals("adv", affiliate.getString("advertiser"));
        return affiliate.getString("profileid") + "/" + affiliate.getString("creferer");
    }

    @Test
    public void startTracksWithAppseeAndAppsFlyerAndBuildsAffiliateData() throws Exception {
        assertEquals("default-profile/default-ref", affiliate("af_status", "Organic"));
        assertTrue(logged("Appsee", "start appsee-key"));
        assertTrue(logged("AppsFlyer", "startTracking devKey=af-key"));
    }

    @Test
    public void nonOrganicInstallsTakeTheirProfileAndReferer() throws Exception {
        String non = "Non-organic";
        // Expected results: an adset split by "@@@" gives profile p1 and referer r1, and an adset
        // without the separator falls back to the default pair.
        assertEquals("p1/r1", affiliate("af_status", non, "is_fb", "true", "adset", "p1@@@r1"));
        assertEquals("default-profile/default-ref", affiliate("af_status", non, "is_fb", "true", "adset", "plain"));
        // For other installs, the campaign is split on "@@@" when it holds the separator.
        assertEquals("p2/r2", affiliate("af_status", non, "campaign", "p2@@@r2"));
        // An empty or "null" af_sub1 or af_sub2 gives the missing pair, even when the other value
        // is absent.
        assertEquals("missing-profile/missing-ref", affiliate("af_status", non, "campaign", "c", "af_sub1", "", "af_sub2", "null"));
        assertEquals("missing-profile/missing-ref", affiliate("af_status", non, "campaign", "c", "af_sub1", "null"));
        assertEquals("s1/s2", affiliate("af_status", non, "campaign", "c", "af_sub1", "s1", "af_sub2", "s2", "af_sub3", "null"));
        // A real af_sub3 is added to the referer after the campaign, as s2 + "c" + "_" + s3; a
        // "null" af_sub3 leaves the referer as s2.
        assertEquals("s1/s2c_s3", affiliate("af_status", non, "campaign", "c", "af_sub1", "s1", "af_sub2", "s2", "af_sub3", "s3"));
        // A status that is neither Organic nor Non-organic gives the system-unavailable pair.
        assertEquals("down-profile/down-ref", affiliate("af_status", "Error"));
    }

    @Test
    public void aMissingAppsFlyerParameterStopsTracking() {
        InitParams params = params();
        // Appsee still starts, but AppsFlyer tracking does not start. No idle is needed because
        // the stub logs startTracking synchronously.
        params.MISSING_CREFERER = null;
        GCISDK.getInstance().startSDK(activity.getApplication(), params);
        assertTrue(logged("Appsee", "start appsee-key"));
        assertFalse(logged("AppsFlyer", "startTracking devKey=af-key"));
    }

    @Test
    public void trackerSendsRegistrationLoginAndFirstDeposits() throws Exception {
        GCISDK.getInstance().startSDK(activity.getApplication(), params());
        GCISDKtracker tracker = GCISDKtracker.getInstance(activity);
        tracker.registrationTracker("bob", "P1");
        tracker.LoginTracker("bob", "P1");
        tracker.depositTracker(new JSONObject("{\"amount\":\"€1,000.50\",\"playerCode\":\"P1\",\"depositCount\":\"1\",\"currency\":\"EUR\",\"timestamp\":\"t\"}"));
        tracker.depositTracker(new JSONObject("{\"amount\":\"€20\",\"playerCode\":\"P1\",\"depositCount\":\"2\",\"currency\":\"EUR\",\"timestamp\":\"t\"}"));
        tracker.depositTracker(new JSONObject("{\"amount\":\"0\",\"playerCode\":\"P1\",\"depositCount\":\"1\",\"currency\":\"EUR\",\"timestamp\":\"t\"}"));

        List<String> appsee = logs("Appsee");
        // Entry 0 is "start appsee-key" from startSDK, so the events begin at index 1.
        assertTrue(appsee.get(1).startsWith("addEvent registration"));
        assertTrue(appsee.get(2).startsWith("addEvent login"));
        assertEquals("setUserId gci_P1", appsee.get(3));
        // "€1,000.50" loses its currency sign and thousands separator and becomes 1000.5.
        assertTrue(appsee.get(4).contains("amount=1000.5"));
        assertTrue(appsee.get(5).contains("amount=20.0"));
        // Six entries means the zero-amount deposit never reaches Appsee, while both nonzero
        // deposits do, whatever their depositCount.
        assertEquals(6, appsee.size());

        List<String> appsFlyer = new ArrayList<>();
        for (String call : logs("AppsFlyer")) {
            if (call.startsWith("trackEvent")) {
                // The stub logs "trackEvent <name> <values>", so the second token is the event
                // name.
                appsFlyer.add(call.split(" ")[1]);
            }
        }
        // Only one af_purchase is expected: the deposit with depositCount 1 and a nonzero amount.
        // The second deposit and the zero deposit are not sent to AppsFlyer.
        assertEquals(List.of("af_complete_registration", "af_login", "af_purchase"), appsFlyer);
        assertTrue(logged("AppsFlyer", "af_revenue=1000.5"));
    }

    @Test
    public void aDecimalCommaKeepsTheAmountAndAnAmountWithoutDigitsIsSkipped() throws Exception {
        GCISDK.getInstance().startSDK(activity.getApplication(), params());
        GCISDKtracker tracker = GCISDKtracker.getInstance(activity);
        // A lone comma is read as the decimal mark ("10,50 €" is 10.5). With both marks, the comma
        // is the decimal mark and the dot is the thousands separator ("1.000,5" is 1000.5). "n/a"
        // has no digits, so no purchase is tracked for it.
        for (String amount : new String[] {"10,50 €", "1.000,5", "n/a"}) {
            tracker.depositTracker(new JSONObject().put("amount", amount).put("playerCode", "P1")
                    .put("depositCount", "1").put("currency", "EUR").put("timestamp", "t"));
        }
        List<String> revenues = new ArrayList<>();
        for (String call : logs("AppsFlyer")) {
            if (call.startsWith("trackEvent af_purchase")) {
                revenues.add(call.replaceAll(".*af_revenue=([\\d.]+).*", "$1"));
            }
        }
        assertEquals(List.of("10.5", "1000.5"), revenues);
    }

    @Test
    public void pageMessagesReachTrackingAndTheListener() throws Exception {
        GCISDK.getInstance().startSDK(activity.getApplication(), params());
        idle();
        List<String> urls = new ArrayList<>();
        // loadUrl is overridden to record each URL instead of loading it, so the JavaScript that
        // the SDK sends can be compared as strings.
        WebView page = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                urls.add(url);
            }
        };
        activity.setContentView(page);
        MessageDelegateInterface bridge = GCISDK.getInstance().addMessageDelegate(page);
        // The returned bridge must be the same object that is registered on the page under
        // MESSAGE_DELEGATE_NAME.
        assertSame(bridge, shadowOf(page).getJavascriptInterface(GCISDK.MESSAGE_DELEGATE_NAME));
        List<String> heard = new ArrayList<>();
        bridge.setEventsListener(new SdkEventsListener() {
            public void onEventUserSessionToken(String userName, String sessionToken) {
                heard.add(userName + ":" + sessionToken);
            }

            public void onEventPopUpClose() {
                heard.add("popup");
            }

            public void onEventPagesClose() {
                heard.add("pages");
            }
        });

        // The ready message is answered with three calls, in order: a handshake echoing the
        // message, registration for six core events, and the affiliate data.
        bridge.postMessage("{\"eventName\":\"mobileApi:ready\"}");
        idle();
        assertEquals(List.of("javascript:window.mobileApiInstance.nativeHandshake({\"eventName\":\"mobileApi:ready\"})",
                "javascript:window.mobileApiInstance.registerForCoreEvents([\"user:login\",\"registration:success\","
                        + "\"deposit:success:data\",\"page:rendered\",\"coral-pages:popup:close\",\"coral-pages:close\"])",
                "javascript:window.mobileApiInstance.setAffiliateData(" + GCISDK.getInstance().getAffiliateJSON() + ")"), urls);

        bridge.postMessage("{\"eventName\":\"page:rendered\",\"data\":{\"title\":\"Lobby\"}}");
        bridge.postMessage("{\"eventName\":\"registration:success\",\"data\":{\"userName\":\"bob\",\"playerCode\":\"P1\"}}");
        bridge.postMessage("{\"eventName\":\"user:login\",\"data\":{\"userName\":\"bob\",\"playerCode\":\"P1\"}}");
        bridge.postMessage("{\"eventName\":\"deposit:success:data\",\"data\":{\"amount\":\"5\",\"playerCode\":\"P1\",\"depositCount\":\"1\",\"currency\":\"EUR\",\"timestamp\":\"t\"}}");
        bridge.postMessage("{\"eventName\":\"user:sessionToken\",\"data\":{\"userName\":\"bob\",\"sessionToken\":\"s-1\"}}");
        bridge.postMessage("{\"eventName\":\"coral-pages:popup:close\"}");
        bridge.postMessage("{\"eventName\":\"coral-pages:close\"}");
        // Malformed input must not throw out of postMessage, and it must not reach the listener.
        bridge.postMessage("not json");
        // Work that the bridge queues on the main looper runs here, before the checks below.
        idle();
        // Only the session-token and close events reach the listener, in the order they were
        // posted. The rendered, registration, login and deposit events go only to tracking.
        assertEquals(List.of("bob:s-1", "popup", "pages"), heard);
        assertTrue(logged("Appsee", "startScreen Lobby"));
        assertTrue(logged("AppsFlyer", "trackEvent af_complete_registration"));
        assertTrue(logged("AppsFlyer", "trackEvent af_login"));
        assertTrue(logged("AppsFlyer", "trackEvent af_purchase"));
    }
}
