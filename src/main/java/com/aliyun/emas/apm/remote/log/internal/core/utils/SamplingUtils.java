/*
 * Decides, the same way every time for a given device, whether the device falls inside a sampling
 * range, by bucketing the hash of its utdid. A null or invalid rate, or an empty utdid, is never
 * sampled.
 */
package com.aliyun.emas.apm.remote.log.internal.core.utils;

import android.text.TextUtils;

import com.aliyun.emas.apm.remote.log.LogLevel;
import com.aliyun.emas.apm.remote.log.LogManager;

public abstract class SamplingUtils {
    public static boolean isSampled(SamplingRate samplingRate) {
        if (samplingRate == null || !samplingRate.isValid()) {
            LogManager.getInstance().log(LogLevel.D, "sampling rate is " + (samplingRate == null ? "null" : "invalid"));
            return false;
        }

        String utdid = LogManager.getUtdid();

        if (TextUtils.isEmpty(utdid)) {
            LogManager.getInstance().log(LogLevel.D, "utdid is empty, not hit sampling");
            return false;
        }

        // Masking off the sign bit keeps the hash non-negative, so the index falls between 0 and
        // sampling_max_ceil minus 1. For example, index 37 is sampled with floor 0 and ceil 50,
        // but not with floor 50.
        int hash = utdid.hashCode() & 0x7FFFFFFF;

        int index = hash % samplingRate.sampling_max_ceil;

        boolean result = index >= samplingRate.sampling_floor && index < samplingRate.sampling_ceil;
        if (!result) {
            LogManager.getInstance().log(LogLevel.D, "hash: " + hash + ", floor: " + samplingRate.sampling_floor + ", ceil: " + samplingRate.sampling_ceil);
        }
        return result;
    }
}
