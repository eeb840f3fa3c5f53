package app.network;

import app.log.DebugLog;

import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Runnable for the task in call:
 * <p>callEnd</p>
 */
public final class CallEndTask implements Runnable {
    public final NetworkMonitor2 monitor;
    public final Object call;
    public final long timestamp;

    public CallEndTask(NetworkMonitor2 monitor, Object call, long timestamp) {
        this.monitor = monitor;
        this.call = call;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        Object call = this.call;
        final HttpURLConnection connection = (HttpURLConnection) call;
        HashMap calls = this.monitor.calls;
        // Removing the trace ends tracking. Later tasks for the same connection, including a
        // second end, find nothing and return.
        RequestTrace trace = (RequestTrace) calls.remove(new ConnectionKey(connection));
        if (trace == null) {
            return;
        }
        long timestamp = this.timestamp;
        trace.callEnd = timestamp;
        trace.addEvent(new Event2(timestamp, "callE"));
        DebugLog.d("callEnd: call = " + call.toString());
        // A trace is reported only when it is removed, so it is reported at most once.
        NetworkMonitor2.report(trace);
    }
}
