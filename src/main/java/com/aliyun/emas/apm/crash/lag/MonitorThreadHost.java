/*
 * Provides one background looper thread, started when the class is initialized, whose Handler the
 * lag sampler uses for all its scheduling. The companion's getHandler always returns that same
 * Handler.
 */
package com.aliyun.emas.apm.crash.lag;

import android.os.Handler;
import android.os.HandlerThread;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class MonitorThreadHost {
    public static final MonitorThreadCompanion companion = new MonitorThreadCompanion(null);
    public static final BackgroundHandler backgroundThread = new BackgroundHandler("ApmLagMonitor");

    public static final BackgroundHandler getBackgroundThread() {
        return backgroundThread;
    }

    public static final class MonitorThreadCompanion {
        public final Handler getHandler() {
            return MonitorThreadHost.getBackgroundThread().getHandler();
        }

        public MonitorThreadCompanion() {
        }

        public MonitorThreadCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final class BackgroundHandler {
        public final Handler handler;

        public BackgroundHandler(String name) {
            // The name is Apm joined to the given name, so ApmLagMonitor becomes ApmApmLagMonitor;
            // getLooper waits until the started thread has created its looper.
            HandlerThread thread = new HandlerThread("Apm".concat(name));
            thread.start();
            this.handler = new Handler(thread.getLooper());
        }

        public final Handler getHandler() {
            return this.handler;
        }
    }
}
