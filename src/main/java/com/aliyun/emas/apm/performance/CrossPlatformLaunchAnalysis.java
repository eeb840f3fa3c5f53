package com.aliyun.emas.apm.performance;

import android.text.TextUtils;

public class CrossPlatformLaunchAnalysis {
    /**
     * Set the end time of cold launch to the given value
     * @param timestamp time to set
     */
    public static void endColdLaunch(long timestamp) {
        // The timestamp is stored as given. The caller must use the same clock as the other stage
        // times.
        PageLifecycleTracker.getInstance().endColdLaunch(timestamp);
    }

    /**
     * Add a stage to cold launch analysis
     * @param stage stage name
     * @param start stage start time
     * @param end stage end time
     */
    public static void addStage(String stage, long start, long end) {
        // Null, empty or longer-than-64-character stage names are dropped without any error. The
        // same rule applies to every stage method here.
        if( TextUtils.isEmpty(stage)) return;
        if (stage.length() > 64) return;
        // Both ends are recorded at once. Nothing here checks that start is not after end.
        PageLifecycleTracker.getInstance().startStage(stage, start);
        PageLifecycleTracker.getInstance().endStage(stage, end);
    }

    /**
     * Add a built-in stage to cold launch analysis
     * @param stage stage name
     * @param start stage start time
     * @param end stage end time
     */
    public static void addBuiltInStage(String stage, long start, long end) {
        if( TextUtils.isEmpty(stage)) return;
        if (stage.length() > 64) return;
        PageLifecycleTracker.getInstance().startBuiltInStage(stage, start);
        PageLifecycleTracker.getInstance().endBuiltInStage(stage, end);
    }

    /**
     * Set whether the cold launch end time is set by endColdLaunch()
     * @param custom  if set end time by endColdLaunch
     */
    public static void setCustomColdLaunchEndTime(boolean custom) {
        // When custom is true, the cold launch end is expected to come from endColdLaunch.
        PageLifecycleTracker.getInstance().setCustomColdLaunchEnd(custom);
    }

    /**
     * Record time for stage start
     * @param stage stage name
     * @param time start time for the stage
     */
    public static void startStage(String stage, long time) {
        if( TextUtils.isEmpty(stage)) return;
        if (stage.length() > 64) return;
        PageLifecycleTracker.getInstance().startStage(stage, time);
    }

    /**
     * Record time for stage end
     * @param stage stage name
     * @param time end time for the stage
     */
    public static void endStage(String stage, long time) {
        if( TextUtils.isEmpty(stage)) return;
        if (stage.length() > 64) return;
        PageLifecycleTracker.getInstance().endStage(stage, time);
    }

    /**
     * Add custom attributes to cold launch analysis
     * @param key key for this attribute
     * @param value value of this attribute
     */
    public static void setBuiltInAttribute(String key, Object value) {
        // Key and value are passed on without the name checks used for stages.
        PageLifecycleTracker.getInstance().setBuiltInAttribute(key, value);
    }
}
