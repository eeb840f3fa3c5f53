/*
 * Finishes a tracked call by removing its trace from the tracker's map, stamping callEnd with the
 * time captured when the end was reported, adding a callE event and reporting the trace.
 */
package app.network;

import app.log.DebugLog;

import java.net.HttpURLConnection;

/**
 * Runnable for the task in call:
 * <p>callEnd</p>
 */
public final class CallEndTask implements Runnable {
    public final HttpCallTracker monitor;
    public final Object call;
    public final long timestamp;

    public CallEndTask(HttpCallTracker monitor, Object call, long timestamp) {
        this.monitor = monitor;
        this.call = call;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        final HttpURLConnection connection = (HttpURLConnection) this.call;
        // Removing instead of looking up means a second end or failure for the same connection
        // finds nothing and returns, so each trace is reported at most once.
        RequestTrace trace = this.monitor.calls.remove(new ConnectionKey(connection));
        if (trace == null) {
            return;
        }
        long timestamp = this.timestamp;
        trace.callEnd = timestamp;
        trace.addEvent(new TimedEvent(timestamp, "callE"));
        DebugLog.d("callEnd: call = " + this.call.toString());
        HttpCallTracker.report(trace);
    }
}
