/*
 * Tests how KeyboardHandler resizes registered webviews when a keyboard covers the bottom of the
 * screen. The keyboard is faked by QtLayout's visible frame. Each test places a fresh QtLayout in
 * the launched activity and reads the screen height from the decor view. It expects a webview at
 * top y to be cut to screen minus keyboard minus y, and later restored to its first height.
 */
package com.bralevo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Rect;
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
            // The frame keeps the root view's full size minus the keyboard, e.g. on an 800-pixel
            // screen with keyboard 200 it ends at 600.
            outRect.set(0, 0, getRootView().getWidth(), getRootView().getHeight() - keyboard);
        }
    }

    private QtLayout layout;
    private int screen;

    @Before
    public void gameWithWebView() {
        // Forgets the content of an earlier test's activity.
        KeyboardHandler.stopAssisting();
        layout = new QtLayout(activity);
        activity.setContentView(layout);
        // Running the looper lets layout happen, so the decor view has a real height to read next.
        idle();
        screen = activity.getWindow().getDecorView().getHeight();
    }

    @After
    public void stop() {
        KeyboardHandler.stopAssisting();
    }

    private WebView webView(int y, int height) {
        WebView webView = new WebView(activity);
        // Width 300 at x 0; the checks use only y and height.
        layout.addView(webView, new AbsoluteLayout.LayoutParams(300, height, 0, y));
        return webView;
    }

    private static int height(WebView webView) {
        return webView.getLayoutParams().height;
    }

    /** Brings the next 3-second check forward by assisting the activity again, and awaits the height. */
    private void tick(WebView webView, int expected) throws InterruptedException {
        KeyboardHandler.assistActivity(activity);
        // Polls up to 400 times at 5 ms, about 2 s, running main-looper work each time so a posted
        // resize can land.
        for (int i = 0; i < 400 && height(webView) != expected; i++) {
            Thread.sleep(5);
            idle();
        }
        assertEquals(expected, height(webView));
    }

    /** A registered webview at y 50, 400 high, shrunk by a 200-pixel keyboard. */
    private WebView chatAboveKeyboard() throws InterruptedException {
        WebView chat = webView(50, 400);
        KeyboardHandler.addWebViewToResize(chat);
        layout.keyboard = 200;
        // Screen minus keyboard minus top, e.g. 800 − 200 − 50 = 550.
        tick(chat, screen - 200 - 50);
        return chat;
    }

    @Test
    public void webViewsShrinkAboveTheKeyboardAndGrowBack() throws Exception {
        WebView chat = chatAboveKeyboard();

        // Losing focus restores the webview; the next check shrinks it again.
        KeyboardHandler.onActivityFocusChanged(false);
        idle();
        // 400 is the height the webview was added with.
        assertEquals(400, height(chat));
        tick(chat, screen - 200 - 50);

        layout.keyboard = 0;
        tick(chat, 400);
        KeyboardHandler.removeWebViewToResize(chat);
    }

    @Test
    public void theFirstHeightIsKeptAndRestoredOnRemoval() throws Exception {
        WebView chat = chatAboveKeyboard();
        layout.keyboard = 250;
        // The shrink follows the new keyboard, e.g. 800 − 250 − 50 = 500. Removal still gives back
        // 400, the first height, not the shrunk 550.
        tick(chat, screen - 250 - 50);
        KeyboardHandler.removeWebViewToResize(chat);
        idle();
        assertEquals(400, height(chat));
    }

    @Test
    public void aWebViewAddedUnderAnOpenKeyboardShrinksAtOnceToAtLeastOnePixel() throws Exception {
        WebView chat = chatAboveKeyboard();
        // Placed at screen − 100, the whole webview lies under the 200-pixel keyboard, so screen −
        // 200 − (screen − 100) = −100. The expected 1 shows the height is held at one pixel.
        WebView low = webView(screen - 100, 100);
        KeyboardHandler.addWebViewToResize(low);
        // Only idle, no tick: the shrink happens when the webview is added while a keyboard is
        // already seen.
        idle();
        assertEquals(1, height(low));
        KeyboardHandler.removeWebViewToResize(low);
        KeyboardHandler.removeWebViewToResize(chat);
    }
}
