/*
 * Watches for the on-screen keyboard by polling, and shrinks registered WebViews to the space
 * above it. assistActivity stores the activity and starts a single-thread scheduler. Every 3
 * seconds the scheduler posts mResizeRunnable to a Handler, which runs
 * possiblyResizeChildOfContent. That method measures the keyboard height and compares it with the
 * last value. When the value changes, it re-lays out the content view and then either resizes or
 * restores every WebView in mWebviews. Each WebView's original height is stored in a view tag so
 * it can be put back later. stopAssisting clears the activity state and stops the scheduler.
 */
package com.bralevo;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.bralevo.qtshare.QtHelper;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class KeyboardHandler 
{
	
	/**
	 * The first child of the activity's android.R.id.content frame. getChildOfContent looks it up
	 * lazily and caches it until stopAssisting clears it.
	 */
	private static View mChildOfContent = null;
    private static QtHelper qtHelper = null;
    private static Activity mActivity = null;
    /**
     * The keyboard height from the last poll, where 0 means no keyboard. Resizing happens only
     * when a new measurement differs from this value, so resetting it to 0 lets the next tick
     * apply changes again.
     */
    private static int mKeyboardHeightPrevious = 0;
    /**
     * The registered WebViews. stopAssisting does not clear this list, so registrations outlive a
     * stop/assist cycle.
     */
    private static List<WebView> mWebviews = new LinkedList<>();
    
    private static ScheduledExecutorService mScheduler = null;
    private static Handler mHandler = null;
    /**
     * Runs on the thread that owns mHandler, not on the scheduler's worker thread, so that view
     * calls happen there.
     */
    private static Runnable mResizeRunnable = new Runnable() 
    {
		@Override
		public void run() 
		{
			possiblyResizeChildOfContent();
		}
	};
	
    /**
     * With no activity, returns whatever is cached, which may be null. Otherwise it searches only
     * when nothing is cached yet and the content frame has at least one child.
     */
    private static View getChildOfContent()
    {
    	if (mActivity == null)
    		return mChildOfContent;
    	
    	if (mChildOfContent == null)
    	{
    		ViewGroup content = mActivity.findViewById(android.R.id.content);
    		if (content != null && content.getChildCount() > 0)
    			mChildOfContent = content.getChildAt(0);
    	}
    	
    	return mChildOfContent;
    }
    
    /**
     * After this call getChildOfContent returns null, so computeKeyboardHeight reports 0.
     * Registered WebViews are not restored here.
     */
    public static synchronized void stopAssisting() 
    {
    	PokerLog.i(KeyboardHandler.class.getName(), "[KeyboardHandler] stopAssisting");
    	mActivity = null;
    	mChildOfContent = null;
    	qtHelper = null;
    	mKeyboardHeightPrevious = 0;
    	mHandler = null;
    	try {
	    	if (mScheduler != null)
	    	{
	    		mScheduler.shutdown();
	    		mScheduler = null;
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * new Handler() binds to the Looper of the calling thread, so this must be called on a thread
     * that has one. Calling it again shuts down the previous scheduler first, so only one poll
     * runs at a time. The first tick has no delay.
     */
    public static synchronized void assistActivity(Activity activity)
    {
    	PokerLog.i(KeyboardHandler.class.getName(), "[KeyboardHandler] assistActivity");
        mActivity = activity;
        qtHelper = new QtHelper(mActivity);
        try {
        	if (mScheduler != null)
	    	{
	    		mScheduler.shutdown();
	    		mScheduler = null;
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
        mHandler = new Handler();
        mScheduler = Executors.newSingleThreadScheduledExecutor();
        mScheduler.scheduleAtFixedRate(new Runnable() {
            
            @Override
            public void run() {
                mHandler.post(mResizeRunnable);
            }
        }, 0, 3, TimeUnit.SECONDS);
    }
    /**
     * The real display height minus the usable height. For example, a real height of 1920 and a
     * usable height of 1794 give 126. Returns 0 below API 17 or when no activity is set.
     */
    private static int getSoftButtonsBarHeight() 
    {
        int softButtonHeight = 0;
        if (mActivity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
	        DisplayMetrics metrics = new DisplayMetrics();
	        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	        int usableHeight = metrics.heightPixels;
	        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
	        int realHeight = metrics.heightPixels;
	        if (realHeight > usableHeight)
	            softButtonHeight = realHeight - usableHeight;
        }
        return softButtonHeight;
    } 

	public static synchronized void onDispatchTouchEvent(MotionEvent event)
	{
	}

	/**
	 *  Adds webview into list of auto-resizeable webviews
	 *  @param webView - webview to auto-resize
	 * */
    public static synchronized void addWebViewToResize(WebView webView)
    {
        if (mWebviews != null && webView != null)
        {
	        if (!mWebviews.contains(webView))
	        {
                // The poll only reacts to changes in keyboard height. If a keyboard is already
                // showing, the new view is resized right away; otherwise it would wait until the
                // height changed again.
                int kbH = computeKeyboardHeight();
                if (kbH != 0) {
                    setupWebViewChanges(webView, false);
                }
	        	mWebviews.add(webView);
	        }
	        PokerLog.i(KeyboardHandler.class.getName(), "[KeyboardHandler] addWebViewToResize size() = " + mWebviews.size());
        }

    }
    
    /**
     * Removes element from auto-resizeable webviews list, restores coordinates
     * @param webView - webview to be removed from auto-resize
     * */
    public static synchronized void removeWebViewToResize(WebView webView)
    {
        if (mWebviews != null && webView != null)
        {
	        if (mWebviews.contains(webView))
	        {
	        	// Restores the original size before the view is dropped from the list, so it is
	        	// not left shrunk.
	        	resetWebViewChanges(webView, false);
	        	mWebviews.remove(webView);
	        }
	        PokerLog.i(KeyboardHandler.class.getName(), "[KeyboardHandler] removeWebViewToResize size() = " + mWebviews.size());
        }
    }

    /**
     * Changes size and coordinates of webview
     * @param webView webview to modify c-n-s
     * */

    private static synchronized void setupWebViewChanges(WebView webView, boolean forceRemove)
    {
    	// Does nothing without both a helper and an activity. The height tag is written only when
    	// it is empty, so a repeated setup does not overwrite the original height with an already
    	// shrunk one.
    	if (qtHelper != null && mActivity != null)
    	{
    		PokerLog.i(KeyboardHandler.class.getName(), "[KeyboardHandler] setupWebViewChanges " + webView.toString());
	        int kbH = computeKeyboardHeight();
            DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();

            String packageName = mActivity.getPackageName();
            int web_view_height_key = mActivity.getResources().getIdentifier("web_view_height_key", "integer", packageName);
            int web_view_y_pos_key = mActivity.getResources().getIdentifier("web_view_y_pos_key", "integer", packageName);

	        AbsoluteLayout.LayoutParams lp = qtHelper.getLayoutParams(webView);
            if (webView.getTag(web_view_height_key) == null)
                webView.setTag(web_view_height_key, lp.height);
            if (webView.getTag(web_view_y_pos_key) != null)
                lp.y = (Integer) webView.getTag(web_view_y_pos_key);
            //recalc height
            lp.height = metrics.heightPixels - kbH + getSoftButtonsBarHeight() - lp.y;
            if (lp.width < 1) //prevent crash if width is badly calculated
            	lp.width = 1;
            if (lp.height < 1) //prevent crash if height is badly calculated
            	lp.height = 1;
            qtHelper.setLayoutParams(webView, lp);
    	}
    }
    /**
     * Restores size and coordinates of webview
     * @param webView webview to modify c-n-s
     * */
    private static synchronized void resetWebViewChanges(WebView webView, boolean forceRemove)
    {
        PokerLog.i(KeyboardHandler.class.getName(), "[KeyboardHandler] resetWebViewChanges" + webView.toString());
    	if (qtHelper == null)
    	{
    		PokerLog.w(KeyboardHandler.class.getName(), "[KeyboardHandler] resetWebViewChanges qtHelper == null");
    		return;
    	}
    	if (mActivity == null)
    	{
    		PokerLog.w(KeyboardHandler.class.getName(), "[KeyboardHandler] resetWebViewChanges mActivity == null");
    		return;
    	}
    	try 
    	{
    		AbsoluteLayout.LayoutParams lp = qtHelper.getLayoutParams(webView);
	        String packageName = mActivity.getPackageName();
            int web_view_height_key = mActivity.getResources().getIdentifier("web_view_height_key", "integer", packageName);
            int web_view_y_pos_key = mActivity.getResources().getIdentifier("web_view_y_pos_key", "integer", packageName);

            if (webView.getTag(web_view_y_pos_key) != null) {
                lp.y = (Integer) webView.getTag(web_view_y_pos_key);
                webView.setTag(web_view_y_pos_key, null);
            }
            if (webView.getTag(web_view_height_key) != null) {
                lp.height = (Integer) webView.getTag(web_view_height_key);
                webView.setTag(web_view_height_key, null);
            }
        	if (lp.width < 1) //prevent crash if width is badly calculated
            {
            	lp.width = 1;
            }
	        if (lp.height < 1) //prevent crash if height is badly calculated
            {
            	lp.height = 1;
            }
	        qtHelper.setLayoutParams(webView, lp);
            if (!forceRemove)
                webView.requestLayout();
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    
    /**
     * Acts only on a change in height. For example, 0 then 800 resizes every WebView, a second 800
     * does nothing, and a later 0 restores them all.
     */
    private static synchronized void possiblyResizeChildOfContent() 
    {
        int kbH = computeKeyboardHeight();
        if (kbH != mKeyboardHeightPrevious) 
        {
             View content = getChildOfContent();
             if (content != null)
                    content.requestLayout();
             mKeyboardHeightPrevious = kbH;
             for (WebView w : mWebviews) 
             {
            	 if (w != null)
            	 {
	            	 if (kbH > 0)
	            	 {
	            		 setupWebViewChanges(w, false);
	            	 }
	            	 else
	            	 {
	            		 resetWebViewChanges(w, false);
	            	 }
            	 }
             }
        }
    }
    
    public static synchronized void  onActivityFocusChanged(boolean hasFocus) 
    {
        PokerLog.i(KeyboardHandler.class.getName(), "[KeyboardHandler] onActivityFocusChanged: "+hasFocus);
        // Losing focus while a keyboard is recorded restores the WebViews and zeroes the stored
        // height. If the keyboard is still up, the next poll then resizes again.
        if (!hasFocus && mKeyboardHeightPrevious != 0)
        {
        	onConfigurationChanged();
        }
    }
    
    public static synchronized void onConfigurationChanged() 
    {
    	if (mActivity == null)
    		return;
    	// Restores every webview and forgets the keyboard, so the next tick measures afresh.
    	for (WebView w : mWebviews)
    	{
    		if (w != null)
    			resetWebViewChanges(w, false);
    	}
    	mKeyboardHeightPrevious = 0;
    }
    
    /**
     * The part of the root view below the visible display frame. Up to the soft buttons bar's
     * height it is that bar, not a keyboard, and counts as 0.
     */
    private static synchronized int computeKeyboardHeight()
    {
        View content = getChildOfContent();
        if (content == null)
            return 0;
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        // Example: a root height of 2040 with a visible bottom of 1240 gives 800. A visible bottom
        // of 1914 gives 126, which does not exceed a soft bar of 126, so the result is 0.
        int kbH = content.getRootView().getHeight() - r.bottom;
        if (kbH <= getSoftButtonsBarHeight())
            return 0;
        return kbH;
    }
    
    private static synchronized int computeStatusBarHeight() 
    {
       return 0;
    }
}
