/*
 * Stand-in for the native (C++) side of UAitshipHelper, not part of this project: a Robolectric shadow that
 * answers the native queries of UAitshipHelper from NativeSettings.
 */
package stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.bralevo.uairship.UAitshipHelper.class)
public class ShadowUAitshipHelper {
    @Implementation
    protected static boolean isEnable() {
        return NativeSettings.flag("UAitshipHelper.isEnable");
    }

    @Implementation
    protected static String getDevAppKey() {
        return NativeSettings.text("UAitshipHelper.getDevAppKey");
    }

    @Implementation
    protected static String getDevAppSecret() {
        return NativeSettings.text("UAitshipHelper.getDevAppSecret");
    }

    @Implementation
    protected static String getProdAppKey() {
        return NativeSettings.text("UAitshipHelper.getProdAppKey");
    }

    @Implementation
    protected static String getProdAppSecret() {
        return NativeSettings.text("UAitshipHelper.getProdAppSecret");
    }

    @Implementation
    protected static boolean isProduction() {
        return NativeSettings.flag("UAitshipHelper.isProduction");
    }

    @Implementation
    protected static String getSenderId() {
        return NativeSettings.text("UAitshipHelper.getSenderId");
    }
}
