/*
 * Registered on the application by the launch and page tests. Only the Pre and Post callbacks
 * forward, each passing just the activity; the plain stage callbacks and
 * onActivitySaveInstanceState do nothing.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Calls the ActivityInjector hooks from the platform's lifecycle callbacks, where build-time
 * instrumentation would insert them into each activity.
 */
public class InjectorCallbacks implements Application.ActivityLifecycleCallbacks {
    /**
     * The Pre and Post callbacks are default methods that the platform calls from API level 29, so
     * below that level none of these hooks are reached.
     */
    @Override
    public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {
        // savedInstanceState is dropped; the hook receives only the activity.
        ActivityInjector.onActivityPreCreated(activity);
    }

    /**
     * Left empty because the hooks sit at the Pre and Post points around each stage, not at the
     * stage callback itself.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
        ActivityInjector.onActivityPostCreated(activity);
    }

    @Override
    public void onActivityPreStarted(Activity activity) {
        // The platform has no restart callback, so the restart path that LaunchRulesTest drives
        // through ActivityListenerGroup is not reached from here.
        ActivityInjector.onActivityPreStarted(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPostStarted(Activity activity) {
        ActivityInjector.onActivityPostStarted(activity);
    }

    @Override
    public void onActivityPreResumed(Activity activity) {
        ActivityInjector.onActivityPreResumed(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPostResumed(Activity activity) {
        ActivityInjector.onActivityPostResumed(activity);
    }

    @Override
    public void onActivityPrePaused(Activity activity) {
        ActivityInjector.onActivityPrePaused(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityPostPaused(Activity activity) {
        ActivityInjector.onActivityPostPaused(activity);
    }

    @Override
    public void onActivityPreStopped(Activity activity) {
        ActivityInjector.onActivityPreStopped(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPostStopped(Activity activity) {
        ActivityInjector.onActivityPostStopped(activity);
    }

    /**
     * There is no hook for saving state, so nothing is forwarded.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityPreDestroyed(Activity activity) {
        ActivityInjector.onActivityPreDestroyed(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPostDestroyed(Activity activity) {
        ActivityInjector.onActivityPostDestroyed(activity);
    }
}
