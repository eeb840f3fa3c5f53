/*
 * Fourteen callbacks, one Pre and one Post for each lifecycle stage, so a listener can time a
 * stage as the span between the two; ActivityTracker and PageTracker implement all of them and
 * leave the unused ones empty.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;

/**
 * Receives each activity lifecycle event from the ActivityInjector hooks, with the time of the
 * hook in wall-clock milliseconds.
 */
public interface ActivityLifecycleListener {
    void onActivityPreCreated(Activity activity, long timestamp);

    void onActivityPostCreated(Activity activity, long timestamp);

    void onActivityPreStarted(Activity activity, long timestamp);

    void onActivityPostStarted(Activity activity, long timestamp);

    void onActivityPreRestarted(Activity activity, long timestamp);

    void onActivityPostRestarted(Activity activity, long timestamp);

    void onActivityPreResumed(Activity activity, long timestamp);

    void onActivityPostResumed(Activity activity, long timestamp);

    /**
     * Order matters at pause: ActivityTracker attaches the frame report here, and PageTracker
     * persists the page event at post-pause, so the report is included.
     */
    void onActivityPrePaused(Activity activity, long timestamp);

    void onActivityPostPaused(Activity activity, long timestamp);

    void onActivityPreStopped(Activity activity, long timestamp);

    void onActivityPostStopped(Activity activity, long timestamp);

    void onActivityPreDestroyed(Activity activity, long timestamp);

    void onActivityPostDestroyed(Activity activity, long timestamp);
}
