/*
 * Tells whether the app is debuggable by testing the FLAG_DEBUGGABLE bit of its application info
 * flags.
 */
package com.aliyun.emas.apm.crash;

import android.content.Context;
import android.content.pm.ApplicationInfo;

final class ContextUtils {
    private ContextUtils() {
    }

    static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
