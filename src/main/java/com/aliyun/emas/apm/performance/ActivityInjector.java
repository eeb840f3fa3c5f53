/*
 * Static hooks, one per pre and post activity lifecycle phase. Each takes the current wall-clock
 * time and passes it, with the activity, to the shared ActivityListenerGroup, which fans the event
 * out to its listeners. The class holds no state of its own.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;

/**
 * The clock is read once here, so every listener for one event receives the same timestamp instead
 * of reading the clock itself.
 */
public final class ActivityInjector {
    /**
     * The time is taken at the moment of the call, so where the hook sits relative to the phase
     * decides what is measured.
     */
    public static void onActivityPostCreated(Activity activity) {
        ActivityListenerGroup.getInstance().onActivityPostCreated(activity, System.currentTimeMillis());
    }

    public static void onActivityPostDestroyed(Activity activity) {
        ActivityListenerGroup.getInstance().onActivityPostDestroyed(activity, System.currentTimeMillis());
    }

    public static void onActivityPostPaused(Activity activity) {
        ActivityListenerGroup.getInstance().onActivityPostPaused(activity, System.currentTimeMillis());
    }

    public static void onActivityPostRestarted(Activity activity) {
        ActivityListenerGroup.getInstance().onActivityPostRestarted(activity, System.currentTimeMillis());
    }

    public static void onActivityPostResumed(Activity activity) {
        ActivityListenerGroup.getInstance().onActivityPostResumed(activity, System.currentTimeMillis());
    }

    public static void onActivityPostStarted(Activity activity) {
        ActivityListenerGroup.getInstance().onActivityPostStarted(activity, System.currentTimeMillis());
    }

    public static void onActivityPostStopped(Activity activity) {
        ActivityListenerGroup.getInstance().onActivityPostStopped(activity, System.currentTimeMillis());
    }

    /**
     * A pre and a post hook for the same phase give two timestamps; their difference is the time
     * spent between the two calls.
     */
    public static void onActivityPreCreated(Activity activity) {
        ActivityListenerGroup.getInstance().onActivityPreCreated(activity, System.currentTimeMillis());
    }

    public static void onActivityPreDestroyed(Activity activity) {
        ActivityListenerGroup.getInstance().onActivityPreDestroyed(activity, System.currentTimeMillis());
    }

    public static void onActivityPrePaused(Activity activity) {
        ActivityListenerGroup.getInstance().onActivityPrePaused(activity, System.currentTimeMillis());
    }

    public static void onActivityPreRestarted(Activity activity) {
        ActivityListenerGroup.getInstance().onActivityPreRestarted(activity, System.currentTimeMillis());
    }

    public static void onActivityPreResumed(Activity activity) {
        ActivityListenerGroup.getInstance().onActivityPreResumed(activity, System.currentTimeMillis());
    }

    public static void onActivityPreStarted(Activity activity) {
        ActivityListenerGroup.getInstance().onActivityPreStarted(activity, System.currentTimeMillis());
    }

    public static void onActivityPreStopped( Activity activity) {
        ActivityListenerGroup.getInstance().onActivityPreStopped(activity, System.currentTimeMillis());
    }
}
