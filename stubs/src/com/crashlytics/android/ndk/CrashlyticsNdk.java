/*
 * Stand-in for the Crashlytics NDK kit (a crash-report service, not rebuilt here): a plain kit
 * object handed to Fabric.with.
 */
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
