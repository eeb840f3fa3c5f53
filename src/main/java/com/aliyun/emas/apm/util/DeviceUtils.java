/*
 * A singleton of independent device queries: language tag, screen size, CPU architecture and
 * cores, RAM, data-partition size, emulator and root checks, and orientation. Each call reads the
 * current platform state, and nothing is cached.
 */
package com.aliyun.emas.apm.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.Locale;

/**
 * The device facts that every app execution records.
 */
public enum DeviceUtils {
    INSTANCE;

    public String getLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    public String getResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The size comes from the current display metrics, so width and height swap when the
        // screen rotates; e.g. "1080*2400" in portrait.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    /**
     * 1 for arm64, 2 for arm, 3 for x86_64, 4 for x86, 0 otherwise.
     */
    public int getDeviceArchitecture() {
        // Only the first, most preferred ABI decides, so an arm64 device that also lists
        // armeabi-v7a reports 1.
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        switch (abi) {
            case "arm64-v8a":
                return 1;
            case "armeabi-v7a":
            case "armeabi":
                return 2;
            case "x86_64":
                return 3;
            case "x86":
                return 4;
            default:
                return 0;
        }
    }

    public int getDeviceCores() {
        return Runtime.getRuntime().availableProcessors();
    }

    public long calculateTotalRamInBytes(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info.totalMem;
    }

    public long getDiskSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // This is the total size of the data partition in bytes, not its free space.
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public boolean isEmulator(Context context) {
        // Guesses from build strings, where any one match counts as an emulator; the context is
        // not used.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk");
    }

    /**
     * 1 while the screen is in portrait, 2 in landscape, 0 when undefined.
     */
    public int getDeviceState(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 2
                : orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
    }

    public boolean isRooted(Context context) {
        // True as soon as an su binary exists in any of these folders; the file is only checked,
        // never run, and the context is not used.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/su/bin/"}) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        return false;
    }
}
