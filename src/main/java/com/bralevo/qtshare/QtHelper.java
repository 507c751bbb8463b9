package com.bralevo.qtshare;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

/**
 * Reads and changes the absolute position and size that the Qt layout gives a webview.
 */
public class QtHelper {

    private final Activity activity_;

    public QtHelper(Activity activity) {
        activity_ = activity;
    }

    /**
     * A copy of the webview's current x, y, width and height, so the caller can change it freely.
     */
    public AbsoluteLayout.LayoutParams getLayoutParams(WebView webView) {
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        if (params instanceof AbsoluteLayout.LayoutParams) {
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) params;
            return new AbsoluteLayout.LayoutParams(lp.width, lp.height, lp.x, lp.y);
        }
        return new AbsoluteLayout.LayoutParams(webView.getWidth(), webView.getHeight(),
                (int) webView.getX(), (int) webView.getY());
    }

    public void setLayoutParams(final WebView webView, final AbsoluteLayout.LayoutParams lp) {
        activity_.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.setLayoutParams(lp);
            }
        });
    }
}
