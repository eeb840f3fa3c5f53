package com.aliyun.emas.apm.performance;

import android.text.TextUtils;

public class LaunchAnalysis {

    /**
     * Begin a new span
     * @param name name of this new span
     */
    public static void startSpan(String name) {
        // Names follow the same 64-character limit as stages, and invalid names are ignored.
        if( TextUtils.isEmpty(name)) return;
        if (name.length() > 64) return;
        // Spans are recorded as launch stages, so they share one name space with
        // CrossPlatformLaunchAnalysis stages.
        PageLifecycleTracker.getInstance().startStage(name, System.currentTimeMillis());
    }

    /**
     * End a span
     * @param name name of this span
     */
    public static void endSpan(String name) {
        if( TextUtils.isEmpty(name)) return;
        if (name.length() > 64) return;
        PageLifecycleTracker.getInstance().endStage(name, System.currentTimeMillis());
    }

    /**
     * Report launch end
     */
    public static void reportLaunchEnd() {
        PageLifecycleTracker.getInstance().reportLaunchEnd();
    }
}
