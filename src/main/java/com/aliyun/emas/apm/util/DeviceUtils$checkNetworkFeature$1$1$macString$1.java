package com.aliyun.emas.apm.util;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DeviceUtils$checkNetworkFeature$1$1$macString$1 extends Lambda implements Function1 {

    public static final DeviceUtils$checkNetworkFeature$1$1$macString$1 INSTANCE = new DeviceUtils$checkNetworkFeature$1$1$macString$1();

    // Formats one MAC address byte as two uppercase hex digits.
    public final CharSequence invoke(byte b) {
        // %02X zero-pads to two digits; a Byte prints as its unsigned pattern, so (byte) -1 gives
        // "FF" and 10 gives "0A".
        String format = String.format("%02X", Arrays.copyOf(new Object[]{Byte.valueOf(b)}, 1));
        return format;
    }

    @Override
    public Object invoke(Object o) {
        // Generic entry point; the argument must be a Number, else ClassCastException.
        return invoke(((Number) o).byteValue());
    }

    public DeviceUtils$checkNetworkFeature$1$1$macString$1() {
        super(1);
    }
}
