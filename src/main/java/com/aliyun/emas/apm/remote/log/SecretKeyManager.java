/*
 * Singleton that supplies the RSA public key for remote logs, its MD5, and an RSA-encrypted,
 * ByteCodec-encoded copy of a secret. The key is the override from setPublicKey when one has been
 * set, otherwise the built-in default. The MD5 and the encrypted secret are each computed on their
 * first call and then cached. Later setPublicKey calls, or a different input to encrypt, therefore
 * leave the cached values unchanged.
 */
package com.aliyun.emas.apm.remote.log;

import android.util.Log;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SecretKeyManager {
    public static final Integer ZERO_VALUE = 0;

    public abstract static class SecretKeyHolder {
        private static SecretKeyManager instance = new SecretKeyManager();

        public static SecretKeyManager getInstance() {
            return instance;
        }
    }

    public static synchronized SecretKeyManager getInstance() {
        return SecretKeyHolder.getInstance();
    }

    public String getPublicKeyMd5() {
        if (publicKeyMd5 == null) {
            // The MD5 is taken over getBytes, which uses the platform default charset.
            publicKeyMd5 = Md5Util.md5(getPublicKey().getBytes());
        }
        return publicKeyMd5;
    }

    public String getPublicKey() {
        String key = publicKeyOverride;

        if (key == null) {
            key = defaultPublicKey;
        }
        return key;
    }

    private SecretKeyManager() {
    }

    private final String defaultPublicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC1cueeBrz4VMOr09PxnO7ILYh6jDhcZwEUgzjPfwy2apBZIHAfGagR8LzN35O0UhvoeN570mJP4g0nLm2KL1H/K1NGYqT254w0sdV51kzO/yu+WcfgPkPLosnR1kVaPqiYKT2Bl1Yi85ZJwApO2y8lPmFwpIrMmKiTYqR2Gmd9nQIDAQAB";
    private String encryptedSecret;

    private String publicKeyOverride = null;
    private String publicKeyMd5;

    public String encrypt(String input) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        if (encryptedSecret == null) {
            String key = getPublicKey();
            // This runs only while nothing is cached; after the first success, every later call
            // returns the same string whatever input it is given.
            encryptedSecret = ByteCodec.encode(RsaEncryptor.encryptWithPublicKey(input.getBytes(), key));
        }

        String result = encryptedSecret;

        if (result == null) {
            Log.e("Apm-RemoteLog", " rc4 Encrypt secret obtain failure");
        }
        return result;
    }

    public void setPublicKey(String key) {
        // A null key is ignored, so any earlier override, or else the default, stays in use.
        if (key != null) {
            publicKeyOverride = key;
        }
    }
}
