/*
 * Forwards each static call to the CrashReportManager handed to init. The instance field is
 * volatile, so a call on any thread after init sees the manager, while every call made before init
 * returns without doing anything.
 */
package com.aliyun.emas.apm.crash;

import java.util.List;
import java.util.Map;

/**
 * Static entry point of crash analysis: recorded exceptions, the user and the attributes that go
 * with crash reports, and breadcrumbs. Calls before the SDK starts the module are ignored.
 */
public class ApmCrashAnalysis {
    private static volatile ApmCrashAnalysis instance;
    private final CrashReportManager manager;

    private ApmCrashAnalysis(CrashReportManager manager) {
        this.manager = manager;
    }

    /**
     * A later init replaces the earlier instance, and calls from then on go to the new manager.
     */
    static ApmCrashAnalysis init(CrashReportManager manager) {
        instance = new ApmCrashAnalysis(manager);
        return instance;
    }

    /**
     * A null throwable is dropped. The manager is told the calling thread, so record the error on
     * the thread where it was caught.
     */
    public static void recordNonFatal(Throwable throwable) {
        if (instance != null && throwable != null) {
            instance.manager.recordNonFatal(Thread.currentThread(), throwable);
        }
    }

    public static void recordException(ExceptionModel exception) {
        if (instance != null && exception != null) {
            instance.manager.recordException(exception);
        }
    }

    public static void setUserIdentifier(String identifier) {
        if (instance != null) {
            instance.manager.setUserIdentifier(identifier);
        }
    }

    public static void setUserName(String name) {
        if (instance != null) {
            instance.manager.setUserName(name);
        }
    }

    public static void setCustomAttribute(String key, String value) {
        if (instance != null) {
            instance.manager.setCustomAttribute(key, value);
        }
    }

    public static void setCustomAttributeInternal(String key, String value) {
        if (instance != null) {
            instance.manager.setCustomAttributeInternal(key, value);
        }
    }

    /**
     * The raw List and Map are passed to the manager unchecked.
     */
    public static void setAttributeList(List attributes) {
        if (instance != null) {
            instance.manager.setAttributeList(attributes);
        }
    }

    public static void setAttributeMap(Map attributes) {
        if (instance != null) {
            instance.manager.setAttributeMap(attributes);
        }
    }

    public static void recordSessionEvent(String event) {
        if (instance != null) {
            // The event is stamped with the wall-clock time of this call, not the time the manager
            // handles it.
            instance.manager.recordSessionEvent(System.currentTimeMillis(), event);
        }
    }
}
