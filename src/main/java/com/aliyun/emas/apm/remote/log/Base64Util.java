/*
 * Encodes bytes to Base64 text, trimming the trailing newline that the default flag appends.
 */
package com.aliyun.emas.apm.remote.log;

import android.util.Base64;

public abstract class Base64Util {
    public static String encodeBase64(byte[] data) {
        String encoded = new String(Base64.encode(data, Base64.DEFAULT));
        return encoded.trim();
    }
}
