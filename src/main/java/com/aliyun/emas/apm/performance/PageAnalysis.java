package com.aliyun.emas.apm.performance;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.Keep;

/**
 * Kept through code shrinking so the public class and methods keep their names for callers.
 */
@Keep
public class PageAnalysis {

    /**
     * Begin a default span
     * @param activity the page you want to track, activity instance
     * @param spanName name of this span
     */
    public static void startSpan(Activity activity, String spanName) {
        // A null activity, an empty or null name, or a name over 64 characters is ignored without
        // error.
        if (activity == null) return;
        if( TextUtils.isEmpty(spanName)) return;
        if (spanName.length() > 64) return;
        // The span is keyed by both the activity and its name.
        PageTracker.getInstance().startSpan(activity, spanName, System.currentTimeMillis());
    }

    /**
     * End a default span
     * @param activity the page you want to track, activity instance
     * @param spanName name of this span
     */
    public static void endSpan(Activity activity, String spanName) {
        if (activity == null) return;
        if( TextUtils.isEmpty(spanName)) return;
        if (spanName.length() > 64) return;
        PageTracker.getInstance().endSpan(activity, spanName, System.currentTimeMillis());
    }
}
