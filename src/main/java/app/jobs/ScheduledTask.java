package app.jobs;

import android.os.SystemClock;

import app.log.DebugLog;
import app.network.ConnectionKey;
import app.network.HttpCallTracker;
import app.network.NetworkMonitorThread;
import app.network.RequestTrace;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runnable for the scheduled job of kind 8: the network monitor's cleanup, every 5 minutes.
 */
public final class ScheduledTask implements Runnable {
    /**
     * Only kind 8 does any work; any other kind makes run() return without doing anything.
     */
    public final int kind;
    public final Object target;

    public ScheduledTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 8: {
                // For kind 8 the target must be an HttpCallTracker, or this cast throws
                // ClassCastException.
                final HttpCallTracker monitor = (HttpCallTracker) target;
                DebugLog.d("clean up starting");

                // The next cleanup is posted below even when the map is empty, so once started the
                // cycle keeps repeating every 5 minutes.
                final HashMap connections = monitor.calls;
                if (!connections.isEmpty()) {
                    // Entries whose lastTimestamp is more than 300000 ms (5 minutes) old expire.
                    // lastTimestamp is compared with elapsedRealtime, so it must be recorded on
                    // that clock.
                    final long expireThreshold = SystemClock.elapsedRealtime() - 300000L;
                    // Entries are removed through the iterator; removing from the map directly
                    // inside this loop would throw ConcurrentModificationException.
                    for (final Iterator it = connections.entrySet().iterator(); it.hasNext(); ) {
                        final Map.Entry entry = (Map.Entry) it.next();
                        final RequestTrace trace = (RequestTrace) entry.getValue();
                        // Null states are dropped without being reported.
                        if (trace == null) {
                            it.remove();
                            continue;
                        }
                        final ConnectionKey ref = (ConnectionKey) entry.getKey();
                        final boolean connRecycled = ref.get() == null;
                        if (connRecycled) {
                            // The referenced connection has been garbage-collected
                            it.remove();
                            // The entry is removed before reporting, so a trace is reported at
                            // most once, and report catches its own failures, so the loop always
                            // goes on.
                            HttpCallTracker.report(trace);
                        } else if (trace.lastTimestamp < expireThreshold) {
                            it.remove();
                            HttpCallTracker.report(trace);
                        }
                    }
                }
                // Reschedule next cleanup in 5 minutes
                NetworkMonitorThread.holder.handler.postDelayed(monitor.cleanupTask, 300_000L);
                break;
            }
            default:
                break;
        }
    }
}
