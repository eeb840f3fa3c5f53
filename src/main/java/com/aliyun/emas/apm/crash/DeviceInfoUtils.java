/*
 * Reads two values for the network attributes: the app's uid from its application info as decimal
 * text, and the carrier through NetworkUtils.
 */
package com.aliyun.emas.apm.crash;

import android.content.Context;

import com.aliyun.emas.apm.util.NetworkUtils;

final class DeviceInfoUtils {
    private DeviceInfoUtils() {
    }

    static String getUid(Context context) {
        return String.valueOf(context.getApplicationInfo().uid);
    }

    static String getCarrier(Context context) {
        return NetworkUtils.INSTANCE.getCarrier(context);
    }
}
