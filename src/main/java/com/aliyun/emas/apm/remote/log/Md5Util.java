/*
 * Hashes bytes with MD5 and returns the digest as a hex string.
 */
package com.aliyun.emas.apm.remote.log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Md5Util {
    private Md5Util() {
    }

    /**
     * Lower-case hex of the MD5 digest.
     */
    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x pads each byte to two digits and renders negative bytes as unsigned, e.g.
                // -1 as "ff", so the result is 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so its absence is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
