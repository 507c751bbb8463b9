/*
 * Logging wrapper whose five methods each write to the Android log at their own level and then add
 * the message to the Crashlytics log attached to crash reports; only the message, without tag or
 * level, goes to Crashlytics. An exception from either call is printed and swallowed, and a
 * failing Log call skips the Crashlytics one.
 */
package com.bralevo;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class PokerLog {
    static public void d (String TAG, String data) {
        try {
            Log.d(TAG, data);
            Crashlytics.log(data);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    static public void i (String TAG, String data) {
        try {
            Log.i(TAG, data);
            Crashlytics.log(data);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    static public void e (String TAG, String data) {
        try {
            Log.e(TAG, data);
            Crashlytics.log(data);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    static public void w (String TAG, String data) {
        try {
            Log.w(TAG, data);
            Crashlytics.log(data);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    static public void v (String TAG, String data) {
        try {
            Log.v(TAG, data);
            Crashlytics.log(data);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
