/*
 * Turns app lifecycle changes into ProcessStateTask events for each HttpCallTracker registered in
 * NetworkMonitor.observers: 0 marks foreground and 1 marks background. Each task is queued on the
 * NetworkMonitorThread handler, not run inline.
 */
package app.network;

import android.app.Activity;
import android.os.SystemClock;

import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.lifecycle.LifecycleObserver;

/**
 * Posts one ProcessStateTask per observer on foreground and background changes; nothing is posted when
 * there are no observers.
 */
public final class NetworkLifecycleObserver implements LifecycleObserver {
    public final NetworkMonitor monitor;

    public NetworkLifecycleObserver(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onForeground(Activity activity) {
        // returning to the foreground after the first activity
        if (AppLifecycleSubject.getInstance().getActiveActivityCount() == 1
                && AppLifecycleSubject.getInstance().getTotalActivityCount() != 1
                && !monitor.observers.isEmpty()) {
            // One timestamp is shared by every observer's task, so they all record the same
            // moment. Iterating the CopyOnWriteArrayList walks a snapshot and is unaffected by
            // concurrent registration.
            long elapsed = SystemClock.elapsedRealtime();
            for (HttpCallTracker observer : monitor.observers)
                NetworkMonitorThread.holder.handler.post(new ProcessStateTask(observer, elapsed, 0));
        }
    }

    @Override
    public void onBackground(Activity activity) {
        if (!monitor.observers.isEmpty()) {
            // Every background change is posted, with no activity-count condition as in
            // onForeground.
            long elapsed = SystemClock.elapsedRealtime();
            for (HttpCallTracker observer : monitor.observers)
                NetworkMonitorThread.holder.handler.post(new ProcessStateTask(observer, elapsed, 1));
        }
    }
}
