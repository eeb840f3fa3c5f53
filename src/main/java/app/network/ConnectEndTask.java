/*
 * Records the end of connection setup for a tracked call. It sets connectEnd and lastTimestamp
 * from the time captured when the task was built, stores the success flag as proxyConnected and
 * adds a conE NetworkProtocolEvent. Calls without a trace, because they were not sampled or have
 * already ended, are skipped.
 */
package app.network;

import app.log.DebugLog;

import java.net.HttpURLConnection;

/**
 * Runnable for task connection/call:
 * <p>connectEnd</p>
 */
public final class ConnectEndTask implements Runnable {
    public final HttpCallTracker monitor;
    public final Object connection;
    public final long timestamp;
    public final boolean succeeded;

    public ConnectEndTask(HttpCallTracker monitor, HttpURLConnection connection, long timestamp, boolean succeeded) {
        this.monitor = monitor;
        this.connection = connection;
        this.timestamp = timestamp;
        this.succeeded = succeeded;
    }

    @Override
    public void run() {
        RequestTrace trace = this.monitor.findCall((HttpURLConnection) this.connection);
        if (trace == null) {
            return;
        }
        long timestamp = this.timestamp;
        trace.connectEnd = timestamp;
        trace.lastTimestamp = timestamp;
        trace.proxyConnected = this.succeeded;
        trace.addEvent(new NetworkProtocolEvent(timestamp, "conE", 1));
        DebugLog.d("connectEnd: call = " + this.connection.toString() + ", protocol = " + null);
    }
}
