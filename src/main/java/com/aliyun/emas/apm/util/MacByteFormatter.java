/*
 * Kotlin one-argument function object that renders a byte as two uppercase hex digits.
 */
package com.aliyun.emas.apm.util;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class MacByteFormatter extends Lambda implements Function1 {

    public static final MacByteFormatter INSTANCE = new MacByteFormatter();

    // Formats one MAC address byte as two uppercase hex digits.
    public final CharSequence invoke(byte b) {
        // Negative bytes format unsigned, so -1 gives "FF".
        return String.format("%02X", b);
    }

    @Override
    public Object invoke(Object o) {
        // A non-Number argument throws ClassCastException.
        return invoke(((Number) o).byteValue());
    }

    public MacByteFormatter() {
        // Arity 1.
        super(1);
    }
}
