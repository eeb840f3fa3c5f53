/*
 * Reads the carrier name from the telephony service and classifies the active network by its
 * transports.
 */
package com.aliyun.emas.apm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;

/**
 * The device's carrier and the kind of network it is on.
 */
public enum NetworkUtils {
    INSTANCE;

    public String getCarrier(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Gives an empty string when the device has no telephony service.
        return telephony == null ? "" : telephony.getNetworkOperatorName();
    }

    /**
     * "WIFI", "CELLULAR", "ETHERNET", "OTHER", or "NONE" without a network.
     */
    public String getNetworkType(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
            if (caps == null) {
                return "NONE";
            }
            // The checks run in order, so a network reporting both Wi-Fi and cellular transports
            // counts as "WIFI".
            return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? "WIFI"
                    : caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ? "CELLULAR"
                    : caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ? "ETHERNET" : "OTHER";
        } catch (SecurityException e) {
            // Without the network-state permission the lookup throws SecurityException, and "" is
            // returned, which differs from "NONE".
            return "";
        }
    }
}
