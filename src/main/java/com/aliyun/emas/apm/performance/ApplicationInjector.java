/*
 * Static hooks for the application's constructor, attachBaseContext and onCreate phases. Each
 * reads the current wall-clock time and hands it to the matching start or end method of the
 * PageLifecycleTracker singleton, so each start and end pair brackets one phase.
 */
package com.aliyun.emas.apm.performance;

public final class ApplicationInjector {
    public static void attachBaseContextEnd() {
        PageLifecycleTracker.getInstance().onAttachBaseContextEnd(System.currentTimeMillis());
    }

    public static void attachBaseContextStart() {
        PageLifecycleTracker.getInstance().onAttachBaseContextStart(System.currentTimeMillis());
    }

    public static void constructorEnd() {
        PageLifecycleTracker.getInstance().onConstructorEnd(System.currentTimeMillis());
    }

    public static void constructorStart() {
        PageLifecycleTracker.getInstance().onConstructorStart(System.currentTimeMillis());
    }

    public static void onCreateEnd() {
        PageLifecycleTracker.getInstance().onCreateEnd(System.currentTimeMillis());
    }

    public static void onCreateStart() {
        PageLifecycleTracker.getInstance().onCreateStart(System.currentTimeMillis());
    }
}
