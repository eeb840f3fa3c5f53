package com.aliyun.emas.apm.remote.log;

import android.util.Base64;

/**
 * The encoding of commands and encrypted keys on the wire: Base64.
 */
final class ByteCodec {
    private ByteCodec() {
    }

    /**
     * NO_WRAP keeps the output on one line, with no line breaks.
     */
    static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
