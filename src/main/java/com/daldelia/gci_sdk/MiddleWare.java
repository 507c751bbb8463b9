/*
 * Tells the page loaded in mWebView which core events to forward. registerForCoreEvents calls the
 * page's mobileApiInstance with coreEventsArray, so both fields must be set before it runs.
 */
package com.daldelia.gci_sdk;

import android.webkit.WebView;

import org.json.JSONArray;

import java.util.Arrays;

/**
 * Asks the page's mobile API to forward the core events to the app.
 */
public class MiddleWare {

    public String[] coreEventsArray;
    private WebView mWebView;

    public void setmWebView(WebView webView) {
        mWebView = webView;
    }

    public void registerForCoreEvents() {
        // Serialised on the caller's thread, e.g. {"login","logout"} becomes ["login","logout"],
        // which is pasted into the script as a JavaScript array literal.
        final String events = new JSONArray(Arrays.asList(coreEventsArray)).toString();
        // post runs the script load on the webview's UI thread.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:window.mobileApiInstance.registerForCoreEvents(" + events + ")");
                LogManager.logMessage("registerForCoreEvents " + events);
            }
        });
    }
}
