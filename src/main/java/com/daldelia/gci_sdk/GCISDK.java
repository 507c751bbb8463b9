/*
 * Starts the Appsee and AppsFlyer analytics and turns the AppsFlyer install-attribution result
 * into a small JSON affiliate record of advertiser, creferer and profileid. startSDK stores the
 * Application and the InitParams in static fields and then starts tracking. addMessageDelegate
 * binds a MessageDelegateInterface to a WebView, and that delegate later reads getAffiliateJSON to
 * pass the record to the page. The record stays null until the conversion callback has run, so
 * readers must handle null. startSDK has to be called before addMessageDelegate and before any
 * tracking call, because those read the stored Application and InitParams.
 */
package com.daldelia.gci_sdk;

import android.app.Application;
import android.webkit.WebView;

import com.appsee.Appsee;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 *  GCI_SDK For Android
 *
 */


public class GCISDK {

    /** The name under which the page finds the SDK: window.MessageDelegate.postMessage(...) */
    public static final String              MESSAGE_DELEGATE_NAME           =   "MessageDelegate";

    /**
     * Static so Tracking can read it through getInitParams without holding the SDK object; it is
     * null until startSDK runs.
     */
    private static InitParams               initParams;
    private static GCISDK                   mInstance                       =   null;
    /**
     * Written only by the conversion callback in initTracking; MessageDelegateInterface polls it
     * until it is non-null.
     */
    private String                          affiliateJSON;
    private static Application             application;
    /**
     * LogManager reads this on every log call, and nothing is logged while it is false.
     */
    public boolean                          debug                           =   false;

    public static InitParams getInitParams() {
        return initParams;
    }

    public String getAffiliateJSON() {
        return affiliateJSON;
    }


    /**
     * Lazily creates the shared instance; LogManager also calls this, so logging before startSDK
     * still works and creates it.
     */
    public static GCISDK getInstance(){

        if (mInstance == null)
        {
            mInstance = new GCISDK();
        }

        return mInstance;
    }

    /**
     * Both arguments are stored before initTracking, which reads them; calling this again replaces
     * them and runs initTracking a second time.
     */
    public void startSDK(Application application, final InitParams initParams) {

        GCISDK.initParams=initParams;
        GCISDK.application=application;

        initTracking();
    }

    /**
     * Adds the bridge that the page posts its messages to; the caller may set its events listener.
     */
    public MessageDelegateInterface addMessageDelegate(WebView webView) {

        // The stored Application is passed as both the application and the context, so both are
        // null if startSDK has not run.
        MessageDelegateInterface messageDelegate = new MessageDelegateInterface(application, application, webView);
        webView.addJavascriptInterface(messageDelegate, MESSAGE_DELEGATE_NAME);
        return messageDelegate;
    }

    private void initTracking() {

        // Each service starts only when its key is set; a null key only logs and skips that
        // service.
        if (initParams.APPSEE_API_KEY == null)
            LogManager.logMessage("APPSEE_API_KEY is empty");
        else
            Appsee.start(initParams.APPSEE_API_KEY);

        if (initParams.APPSFLYER_DEV_KEY == null)
        {
            LogManager.logMessage("APPSFLYER_DEV_KEY is empty");
        }else{

            // AppsFlyer needs all seven affiliate values because the callback falls back to them.
            // If any is null, the method returns before AppsFlyer starts, so affiliateJSON stays
            // null and the page never receives affiliate data.
            if (initParams.ADVERTISER == null ||
                    initParams.CREFERER == null ||
                    initParams.MISSING_CREFERER == null ||
                    initParams.MISSING_PROFILE_ID == null ||
                    initParams.PROFILE_ID == null ||
                    initParams.SYSTEM_UNAVAILABLE_CREFERER == null ||
                    initParams.SYSTEM_UNAVAILABLE_PROFILE_ID == null)
            {
                LogManager.logMessage("Verify that Appsflyer parameters are not empty");
                return;
            }

            AppsFlyerLib.getInstance().startTracking(application, initParams.APPSFLYER_DEV_KEY);

            // The listener builds the affiliate record from the conversion data. Advertiser always
            // comes from InitParams, while profileid and creferer start at their InitParams
            // defaults and are replaced according to the attribution source.
            AppsFlyerLib.getInstance().registerConversionListener(application.getApplicationContext(), new AppsFlyerConversionListener() {
                @Override
                public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

                    for (String attrName : conversionData.keySet()) {
                        LogManager.logMessage(AppsFlyerLib.LOG_TAG + " attribute: " + attrName + " = " + conversionData.get(attrName));
                    }

                    String advertiser=initParams.ADVERTISER;
                    String creferer = initParams.CREFERER;
                    String profileid =   initParams.PROFILE_ID;

                    // Only the Non-organic and Error statuses change the defaults; any other
                    // status keeps the InitParams values.
                    if (conversionData.get("af_status").equals("Non-organic")){

                        boolean isFaceBook = Boolean.parseBoolean(conversionData.get("is_fb"));

                        if (isFaceBook){
                            // The Facebook adset carries both values joined by @@@, so
                            // "123@@@promo" gives profileid 123 and creferer promo; with fewer
                            // than two parts the defaults stay.
                            String[]fbAdset = conversionData.get("adset").split("@@@");
                            if (fbAdset.length >= 2){
                                profileid = fbAdset[0];
                                creferer= fbAdset[1];
                            }
                        }else{
                            // Other networks use the campaign name in the same @@@ form, and the
                            // af_sub parameters are read only when that split yields fewer than
                            // two parts.
                            String[]twitterCampaign = conversionData.get("campaign").split("@@@");
                            if (twitterCampaign.length >= 2){
                                profileid = twitterCampaign[0];
                                creferer= twitterCampaign[1];

                            }else{

                                String af_sub1 = conversionData.get("af_sub1");
                                // A missing, empty or literal "null" af_sub1 falls back to
                                // MISSING_PROFILE_ID.
                                if (af_sub1 == null || af_sub1.equals("null") || af_sub1.isEmpty())
                                {
                                    profileid = initParams.MISSING_PROFILE_ID;
                                }
                                else
                                {
                                    profileid = af_sub1;
                                }

                                String af_sub2 = conversionData.get("af_sub2");
                                // Without af_sub2 the creferer falls back to MISSING_CREFERER,
                                // even if af_sub3 is present.
                                if (af_sub2 == null || af_sub2.equals("null") || af_sub2.isEmpty())
                                {
                                    creferer =   initParams.MISSING_CREFERER;
                                }
                                else
                                {
                                    String af_sub3 = conversionData.get("af_sub3");
                                    if (af_sub3 == null || af_sub3.equals("null") || af_sub3.isEmpty())
                                    {
                                        creferer =     af_sub2;
                                    }
                                    else
                                    {
                                        // Both parts are joined with "c_", so af_sub2 "abc" and
                                        // af_sub3 "7" give "abcc_7".
                                        creferer =    String.format("%sc_%s", af_sub2, af_sub3);

                                    }
                                }


                            }
                        }
                    }

                    else if (conversionData.get("af_status").equals("Error")) {

                        // An Error status replaces both defaults with the system-unavailable
                        // values.
                        profileid = initParams.SYSTEM_UNAVAILABLE_PROFILE_ID;
                        creferer  = initParams.SYSTEM_UNAVAILABLE_CREFERER;

                    }

                    LogManager.logMessage(AppsFlyerLib.LOG_TAG+ " advertiser:"+advertiser+" creferer:"+creferer+" profileid:"+profileid);
                    try {
                        JSONObject affiliate = new JSONObject();
                        affiliate.put("advertiser", advertiser);
                        affiliate.put("creferer", creferer);
                        affiliate.put("profileid", profileid);
                        // This assignment is what lets the waiting loop in
                        // MessageDelegateInterface deliver, since it checks for a non-null value.
                        affiliateJSON = affiliate.toString();
                    } catch (JSONException e) {
                        LogManager.logMessage(AppsFlyerLib.LOG_TAG + " error building affiliate data: " + e.getMessage());
                    }

                }

                @Override
                public void onInstallConversionFailure(String errorMessage) {
                    LogManager.logMessage(AppsFlyerLib.LOG_TAG + " error getting conversion data: " + errorMessage);
                }

                // App-open attribution is ignored; only install conversion data shapes the record.
                @Override
                public void onAppOpenAttribution(Map<String, String> conversionData) {
                }

                @Override
                public void onAttributionFailure(String errorMessage) {
                    LogManager.logMessage(AppsFlyerLib.LOG_TAG + " error onAttributionFailure : " + errorMessage);
                }

            });
        }
    }

}
