/*
 * Keeps user login credentials encrypted under an RSA key pair in the Android keystore and
 * releases them only after a fingerprint check. setMainActivity must run first: it sets the
 * activity, fingerprint manager and preferences, makes sure a usable key exists, and creates the
 * shared cipher. saveCredentialsToSecureStorage encrypts with the public key and stores Base64
 * text under "credentials". requestBiometricAuthentication prepares the same cipher for
 * decryption, hands it to the fingerprint dialog, and decrypts the stored text once the user is
 * authenticated. Results go to native code through onSuccess and onFailure.
 */
package com.bralevo.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v4.app.ActivityCompat;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.Base64;
import android.util.Log;

import com.bralevo.PokerLog;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

public class BiometricAuthenticationHelper  {
    private static final String TAG = "BiometricAuthentication";
    private static final String DIALOG_FRAGMENT_TAG = "FingerprintDialogFragment";
    /**
     * Keystore alias of the key pair; all encryption and decryption use this one entry.
     */
    private final static String KEY_NAME = "LoginCredentialKey";
    /**
     * Must agree with the padding and digests the key is generated with in generateKey.
     */
    private final static String TRANSFORMATION = "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";

    /**
     * Shared static state: cipher is reinitialised by each encode and each authentication request,
     * so its mode lasts only until the next such call.
     */
    private static KeyStore keyStore;
    private static KeyGenerator keyGenerator;
    private static Cipher cipher;
    private static FingerprintManagerCompat fingerprintManager;
    private static KeyPairGenerator keyPairGenerator;
    private static SharedPreferences credentialsPref;

    private static Activity mainActivity_;


    /**
     * Order matters here: credentialsPref must be set before generateKey, which clears the stored
     * credentials when it has to create a new key. Failures are only printed, and cipher stays
     * null until initCipher sets it up again.
     */
    public static void setMainActivity(Activity mainActivity) {
        PokerLog.i(TAG, "setMainActivity()");
        mainActivity_ = mainActivity;
        fingerprintManager = FingerprintManagerCompat.from(mainActivity_);
        credentialsPref = mainActivity_.getSharedPreferences("fingerprint_settings", Context.MODE_PRIVATE);

        try {
            generateKey();
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static Activity getMainActivity() {
        return mainActivity_;
    }

    /**
     * Returns true only when all four checks pass: API level 23 or higher, fingerprint hardware
     * present, USE_FINGERPRINT granted, and at least one enrolled fingerprint. Before
     * setMainActivity the manager is null; the resulting exception is caught and false is
     * returned.
     */
    public static boolean canUseBiometricAuthentication()
    {
        boolean result = false;

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.i(TAG, "Build.VERSION.SDK_INT < Build.VERSION_CODES.M");
                return result;
            }

            if (!fingerprintManager.isHardwareDetected()) {
                Log.i(TAG, "!fingerprintManager.isHardwareDetected()");
                return result;
            }

            if (ActivityCompat.checkSelfPermission(mainActivity_, Manifest.permission.USE_FINGERPRINT) !=
                    PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "Permission USE_FINGERPRINT not granted");
                return result;
            }

            if (!fingerprintManager.hasEnrolledFingerprints()) {
                Log.i(TAG, "!fingerprintManager.hasEnrolledFingerprints()");
                return result;
            }

            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static void requestBiometricAuthentication() {
        Log.i(TAG, "requestBiometricAuthentication");

        try {
            // Below API level 23 initCipher is never called and failure is reported at once.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !initCipher(Cipher.DECRYPT_MODE)) {
                onFailure("Failed to get Cipher");
            } else {
                final FingerprintAuthenticationDialogFragment fragment = new FingerprintAuthenticationDialogFragment();
                // The cipher is in decrypt mode with the private key; wrapping it in a
                // CryptoObject ties the fingerprint check to it, because the key needs user
                // authentication before it can decrypt.
                fragment.setCryptoObject(new FingerprintManagerCompat.CryptoObject(cipher));
                fragment.setCallback(new FingerprintUiHelper.Callback() {

                    @Override
                    public void onAuthenticated(FingerprintManagerCompat.AuthenticationResult result) {
                        try {
                            String storedCredentials = credentialsPref.getString("credentials", "");
                            // Decrypts with the cipher carried by the authentication result;
                            // decode returns null when the stored text is not valid ciphertext for
                            // this key.
                            String credentialsString = decode(storedCredentials, result.getCryptoObject().getCipher());
                            // Fallback for a stored value that only Base64-decodes: it is read as
                            // plain UTF-8 credentials and written back encrypted, so the next
                            // authentication takes the normal path. encode reinitialises the
                            // shared cipher for encryption, which is why decryption has to finish
                            // first.
                            if (credentialsString == null && storedCredentials.length() > 0) {
                                byte [] encodedBytes = storedCredentials.getBytes("UTF-8");
                                byte[] credentials = Base64.decode(encodedBytes, Base64.DEFAULT);
                                credentialsString = new String(credentials, "UTF-8");
                                String encrypted = encode(credentialsString);
                                if (encrypted != null) {
                                    credentialsPref.edit().putString("credentials", encrypted).apply();
                                }
                            }

                            // Null and empty results are both reported as unreadable; with nothing
                            // stored, the fallback above is skipped because storedCredentials is
                            // empty.
                            if ( credentialsString!=null ) {
                                if ( credentialsString.length()>0 ) {
                                    onSuccess("", credentialsString);
                                } else {
                                    onFailure("biometric_cant_read_credentials");
                                }
                            } else {
                                onFailure("biometric_cant_read_credentials");
                            }
                            fragment.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            onFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // The error is reported before dismissing, and a failing dismiss does not
                        // stop the report.
                        onFailure(error);
                        try {
                            fragment.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Shown on the activity's framework fragment manager, so setMainActivity must have
                // been called.
                fragment.show(getMainActivity().getFragmentManager(), DIALOG_FRAGMENT_TAG);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(e.getMessage());
        }
    }

    /**
     * Implemented in native code. This class passes an empty operationType to onSuccess, and
     * onFailure gets either a message key or an exception message.
     */
    public native static void onSuccess(String operationType, String userName);
    public native static void onFailure(String error);

    /**
     * Stores the password encrypted with the public key; encrypting needs no fingerprint, only
     * reading does. Any failure is reported as biometric_err_save_pin_keychain, and apply writes
     * asynchronously.
     */
    public static void saveCredentialsToSecureStorage(String username, String password) {
        try {
            SharedPreferences.Editor editor = credentialsPref.edit();
            final String encryptedPassword = encode(password);
            if (encryptedPassword == null) {
                onFailure("biometric_err_save_pin_keychain");
                return;
            }
            editor.putString("credentials", encryptedPassword);
            editor.apply();
        } catch (Exception e) {
            onFailure("biometric_err_save_pin_keychain");
            e.printStackTrace();
        }
    }

    /**
     * Encrypts with the public key and returns NO_WRAP Base64, or null on any failure. When
     * initCipher fails it leaves cipher null, doFinal then throws, and null is returned. Bytes use
     * the platform default charset, as in decode.
     */
    private static String encode(String inputString) {
        String outputString = null;

        try {
            initCipher(Cipher.ENCRYPT_MODE);
            byte[] bytes = cipher.doFinal(inputString.getBytes());
            outputString = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outputString;
    }

    /**
     * Reverses encode with a cipher already in decrypt mode; returns null if either Base64
     * decoding or decryption fails.
     */
    private static String decode(String inputString, Cipher cipherDecrypter) {
        String outputString = null;

        try {
            byte[] bytes = Base64.decode(inputString, Base64.NO_WRAP);
            outputString = new String(cipherDecrypter.doFinal(bytes));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return outputString;
    }

    /**
     * Makes sure the keystore holds a usable key under KEY_NAME and creates a new pair otherwise.
     * Errors are printed and rethrown so setMainActivity and initCipher see them.
     */
    private static void generateKey() throws Exception {

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");

            // Loading with a null parameter opens the Android keystore; it must happen before any
            // alias lookup.
            keyStore.load(null);

            if (hasUsableKey()) {
                return;
            }

            // Stored credentials were encrypted for the old key and cannot be read with a new one,
            // so they are dropped before it is made.
            if (credentialsPref != null) {
                credentialsPref.edit().remove("credentials").apply();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                keyPairGenerator = KeyPairGenerator.getInstance(
                        KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The private key needs user authentication for each use; the allowed digests and
                // OAEP padding must cover TRANSFORMATION.
                keyPairGenerator.initialize(
                        new KeyGenParameterSpec.Builder(
                                KEY_NAME,
                                KeyProperties.PURPOSE_ENCRYPT |
                                        KeyProperties.PURPOSE_DECRYPT)
                                .setDigests(KeyProperties.DIGEST_SHA256,
                                        KeyProperties.DIGEST_SHA512)
                                .setEncryptionPaddings(
                                        KeyProperties.ENCRYPTION_PADDING_RSA_OAEP)
                                .setUserAuthenticationRequired(true)
                                .build());
            }

            keyPairGenerator.generateKeyPair();

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * A key counts as usable only if it exists and a decrypt cipher can be initialised with it. A
     * key the keystore has invalidated, for example after fingerprint enrolment changes, fails
     * here, and generateKey then replaces it.
     */
    private static boolean hasUsableKey() {
        try {
            if (!keyStore.containsAlias(KEY_NAME)) {
                return false;
            }
            Cipher.getInstance(TRANSFORMATION).init(Cipher.DECRYPT_MODE, keyStore.getKey(KEY_NAME, null));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reloads the keystore and prepares the shared cipher. On any failure it sets cipher to null
     * and returns false; the next call then sets up the key and cipher again, as setMainActivity
     * does. An unknown mode returns false and leaves cipher unchanged.
     */
    private static boolean initCipher(int cipherOption) {
        boolean cipherInited = false;
        try {
            if (cipher == null) {
                generateKey();
                cipher = Cipher.getInstance(TRANSFORMATION);
            }
            // Reloaded before each use so key lookups see the current keystore contents.
            keyStore.load(null);

            switch (cipherOption) {
                case Cipher.ENCRYPT_MODE:
                    initEncodeCipher(cipherOption);
                    cipherInited = true;
                    break;
                case Cipher.DECRYPT_MODE:
                    initDecodeCipher(cipherOption);
                    cipherInited = true;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            cipher = null;
        }

        return cipherInited;
    }

    private static void initDecodeCipher(int mode) throws KeyStoreException,
            NoSuchAlgorithmException,
            UnrecoverableKeyException,
            InvalidKeyException {
        // Keystore-backed private key; init succeeds now, but decryption only works after the user
        // authenticates through the CryptoObject.
        PrivateKey key = (PrivateKey) keyStore.getKey(KEY_NAME, null);
        cipher.init(mode, key);
    }

    private static void initEncodeCipher(int mode) throws KeyStoreException,
            InvalidKeySpecException,
            NoSuchAlgorithmException,
            InvalidKeyException,
            InvalidAlgorithmParameterException {

        // The public key is rebuilt from its X.509 encoding into an ordinary key object, and
        // encryption runs with that copy.
        PublicKey key = keyStore.getCertificate(KEY_NAME).getPublicKey();
        PublicKey publicKey = KeyFactory.getInstance(key.getAlgorithm())
                .generatePublic(new X509EncodedKeySpec(key.getEncoded()));
        // OAEP parameters are given explicitly: SHA-256 for the main digest and SHA-1 for MGF1.
        // Decryption passes no parameters, so both sides must keep agreeing or existing stored
        // values stop decrypting.
        OAEPParameterSpec spec = new OAEPParameterSpec("SHA-256", "MGF1",
                MGF1ParameterSpec.SHA1,PSource.PSpecified.DEFAULT);
        cipher.init(mode, publicKey, spec);
    }
}
