package com.bralevo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class KeyboardHandlerTest extends AppTest {

    /** The Qt layout; the keyboard covers what lies below its visible display frame. */
    static class QtLayout extends AbsoluteLayout {
        int keyboard = 0;

        QtLayout(Context context) {
            super(context);
        }

        @Override
        public void getWindowVisibleDisplayFrame(Rect outRect) {
            outRect.set(0, 0, getRootView().getWidth(), getRootView().getHeight() - keyboard);
        }
    }

    private QtLayout layout;
    private int screen;

    @Before
    public void gameWithWebView() {
        layout = new QtLayout(activity);
        activity.setContentView(layout);
        idle();
        screen = activity.getWindow().getDecorView().getHeight();
    }

    @After
    public void stop() {
        KeyboardHandler.stopAssisting();
    }

    private WebView webView(int y, int height) {
        WebView webView = new WebView(activity);
        layout.addView(webView, new AbsoluteLayout.LayoutParams(300, height, 0, y));
        return webView;
    }

    private static int height(WebView webView) {
        return webView.getLayoutParams().height;
    }

    /** The next 3-second check, brought forward by assisting the activity again. */
    private void tick() throws InterruptedException {
        KeyboardHandler.assistActivity(activity);
        for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(5);
        }
        idle();
    }

    @Test
    public void webViewsShrinkAboveTheKeyboardAndGrowBack() throws Exception {
        WebView chat = webView(50, 400);
        KeyboardHandler.addWebViewToResize(chat);
        layout.keyboard = 200;
        tick();
        assertEquals(screen - 200 - 50, height(chat));

        // Losing focus restores the webview; the next check shrinks it again.
        KeyboardHandler.onActivityFocusChanged(false);
        idle();
        assertEquals(400, height(chat));
        tick();
        assertEquals(screen - 200 - 50, height(chat));

        layout.keyboard = 0;
        tick();
        assertEquals(400, height(chat));
        KeyboardHandler.removeWebViewToResize(chat);
    }

    @Test
    public void theFirstHeightIsKeptAndRestoredOnRemoval() throws Exception {
        WebView chat = webView(50, 400);
        KeyboardHandler.addWebViewToResize(chat);
        layout.keyboard = 200;
        tick();
        layout.keyboard = 250;
        tick();
        assertEquals(screen - 250 - 50, height(chat));
        KeyboardHandler.removeWebViewToResize(chat);
        idle();
        assertEquals(400, height(chat));
    }

    @Test
    public void aWebViewAddedUnderAnOpenKeyboardShrinksAtOnceToAtLeastOnePixel() throws Exception {
        layout.keyboard = 200;
        tick();
        WebView low = webView(screen - 100, 100);
        KeyboardHandler.addWebViewToResize(low);
        idle();
        assertEquals(1, height(low));
        KeyboardHandler.removeWebViewToResize(low);
    }
}
