/*
 * Bridges a WebView page to native code: the page calls postMessage with a JSON message whose
 * eventName selects tracking through Tracking, a call to the host's SdkEventsListener, or the
 * start of affiliate delivery. Every message is first echoed back to the page through
 * nativeHandshake. On mobileApi:ready the delegate registers the core events with its MiddleWare
 * object. It then rechecks each second until GCISDK has affiliate data, which it passes to
 * window.mobileApiInstance.setAffiliateData. WebView calls are posted to the WebView's thread
 * because JavaScript interface calls arrive on a background thread.
 */
package com.daldelia.gci_sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDelegateInterface {

    String userName;

    public SdkEventsListener sdkEventsListener;

    private Context context;
    /**
     * Set on mobileApi:ready; the waiting loop delivers only when this and non-null affiliate data
     * are both present.
     */
    private boolean isMobileReady=   false;
    Application application;
    private WebView mWebView;
    /**
     * Static, so the last user name and session token received are shared by every delegate
     * instance.
     */
    static String username;
    static String sessionToken;
    boolean reg =false;
    public MiddleWare MW;

    MessageDelegateInterface(Application application, Context context, WebView webView) {
        this.context = context;
        sdkEventsListener = null;
        this.application =application;
        mWebView=webView;

        MW=new MiddleWare();
        MW.setmWebView(webView);

        // Event names handed to MW before registerForCoreEvents is called on mobileApi:ready.
        MW.coreEventsArray = new String[] {
                "user:login",
                "registration:success", 
                "deposit:success:data", 
                "page:rendered",
                "coral-pages:popup:close",
                "coral-pages:close"
        };
    }



    @JavascriptInterface
    public void postMessage(String message) {

        // The raw message is echoed before parsing, so malformed JSON reaches the page too; it is
        // inserted into the script as an expression, which works because it is JSON text.
        nativeHandshake(message);

        LogManager.logMessage(message);

        try {
            JSONObject messageData = new JSONObject(message);
            String eventName = messageData.getString("eventName");

            // A JSONException from a missing field stops handling at that point and is only
            // printed; unknown event names are ignored.
            switch (eventName) {

                case "mobileApi:ready":

                    MW.registerForCoreEvents();
                    isMobileReady=true;
                    onConversionDataReceived();

                    break;

                case "page:rendered":

                    JSONObject data = messageData.getJSONObject("data");
                    String title = data.getString("title");

                    Tracking.getInstance(context).trackPageChange(title);

                    break;

                case "registration:success":

                    JSONObject messageDataRegistrationComplete = messageData.getJSONObject("data");

                    userName = messageDataRegistrationComplete.getString("userName");
                    String playerCode = messageDataRegistrationComplete.getString("playerCode");
                   
                    // No break follows, so control falls into the empty registration:complete case
                    // and leaves there.
                    Tracking.getInstance(context).trackRegistration(userName, playerCode);

                    reg =true;


                case "registration:complete":

                    break;

                case "user:login":

                    JSONObject messageUserLogin = messageData.getJSONObject("data");

                    userName = messageUserLogin.getString("userName");
                    String playerCodeLogin = messageUserLogin.getString("playerCode");

                    

                    Tracking.getInstance(context).trackLogin(userName, playerCodeLogin);

                    break;

                case "deposit:success:data":

                    JSONObject messageDataDepositData = messageData.getJSONObject("data");

                    Tracking.getInstance(context).trackDeposit(messageDataDepositData);
                
                    break;

                case "user:sessionToken":


                    JSONObject data1 = messageData.getJSONObject("data");

                    username = data1.getString("userName");
                    sessionToken = data1.getString("sessionToken");
                    // User name and token are stored before the listener is called, and they are
                    // kept even when no listener is set.
                    if(sdkEventsListener!=null)sdkEventsListener.onEventUserSessionToken(username, sessionToken);
               
                    break;

                case "coral-pages:popup:close":


                    if(sdkEventsListener!=null)sdkEventsListener.onEventPopUpClose();

                    break;

                case "coral-pages:close":


                    if(sdkEventsListener!=null)sdkEventsListener.onEventPagesClose();

                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    // Retries every second until the mobile API is ready and affiliate data is available
    private void onConversionDataReceived() {

        // Both conditions are needed: the page must report its API ready and GCISDK must have
        // finished the conversion callback, and either can happen first.
        if (isMobileReady && GCISDK.getInstance().getAffiliateJSON() != null) {

            this.mWebView.post(new Runnable() {

                @Override
                public void run() {

                    String json = GCISDK.getInstance().getAffiliateJSON().replace("%", "\\u0025");

                    MessageDelegateInterface.this.mWebView.loadUrl(String.format("javascript:%s.setAffiliateData(%s)", "window.mobileApiInstance", json));

                }

            });

        } else {

            // The thread only schedules the next check on the main looper and then ends; the
            // recheck itself runs on the main thread one second later.
            new Thread(new Runnable() {

                @Override
                public void run() {

                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            onConversionDataReceived();
                        }

                    }, 1000);

                }

            }).start();

        }

    }



    public void setEventsListener(SdkEventsListener sdkEventsListener) {
        this.sdkEventsListener = sdkEventsListener;
    }




    /**
     * The load is posted to the WebView, so this can be called from any thread.
     */
    public void nativeHandshake(final String msg) {

        mWebView.post(new Runnable() {

            @Override public void run() {


                mWebView.loadUrl("javascript:window.mobileApiInstance.nativeHandshake(" + msg + ")");

                Log.v("nativeHS", "javascript:window.mobileApiInstance.nativeHandshake(...)");

            }

        });

    }


}
