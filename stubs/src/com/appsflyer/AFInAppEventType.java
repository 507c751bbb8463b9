/*
 * Stand-in for the AppsFlyer SDK's event names (an attribution service, not rebuilt here).
 */
package com.appsflyer;

public class AFInAppEventType {
    public static final String COMPLETE_REGISTRATION = "af_complete_registration";
}
