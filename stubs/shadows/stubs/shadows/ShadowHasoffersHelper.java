/*
 * Stand-in for the native (C++) side of HasoffersHelper, not part of this project: a Robolectric shadow that
 * answers the native queries of HasoffersHelper from NativeSettings.
 */
package stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.bralevo.analitycs.HasoffersHelper.class)
public class ShadowHasoffersHelper {
    @Implementation
    protected static String getConversionKey() {
        return NativeSettings.text("HasoffersHelper.getConversionKey");
    }

    @Implementation
    protected static String getAdvertiserID() {
        return NativeSettings.text("HasoffersHelper.getAdvertiserID");
    }

    @Implementation
    protected static boolean isEnable() {
        return NativeSettings.flag("HasoffersHelper.isEnable");
    }
}
