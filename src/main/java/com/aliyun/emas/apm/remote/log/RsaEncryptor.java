/*
 * Encrypts bytes with an RSA public key given as Base64 text; the class holds no state and cannot
 * be instantiated.
 */
package com.aliyun.emas.apm.remote.log;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

final class RsaEncryptor {
    private RsaEncryptor() {
    }

    /**
     * RSA/PKCS#1 with the Base64 X.509 public key.
     */
    static byte[] encryptWithPublicKey(byte[] data, String publicKey) throws NoSuchAlgorithmException, InvalidKeySpecException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(publicKey, Base64.NO_WRAP)));
        // PKCS#1 v1.5 padding limits the input to the key size in bytes minus 11, e.g. at most 245
        // bytes for a 2048-bit key; longer data makes doFinal throw IllegalBlockSizeException.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}
