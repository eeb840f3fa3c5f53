/*
 * Reads the app's own package info and returns its version name and code, falling back to "" and 0
 * when the package cannot be found.
 */
package com.aliyun.emas.apm.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * The app's version name and code from its package info.
 */
public enum AppUtils {
    INSTANCE;

    public String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // getLongVersionCode puts the major version in the high 32 bits; the cast keeps only the
        // low 32 bits, the plain versionCode.
        return info == null ? 0 : (int) info.getLongVersionCode();
    }

    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
