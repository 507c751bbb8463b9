/*
 * Stand-in for the native (C++) side of BiometricAuthenticationHelper, not part of this project: a Robolectric shadow that
 * logs each native call under the tag "NativeBiometricAuthenticationHelper" and answers queries from NativeSettings.
 */
package stubs.shadows;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.bralevo.platform.BiometricAuthenticationHelper.class)
public class ShadowBiometricAuthenticationHelper {
    private static final String TAG = "NativeBiometricAuthenticationHelper";

    @Implementation
    protected static void onSuccess(String operationType, String userName) {
        Log.i(TAG, "onSuccess [" + operationType + "] [" + userName + "]");
    }

    @Implementation
    protected static void onFailure(String error) {
        Log.i(TAG, "onFailure " + error);
    }
}
