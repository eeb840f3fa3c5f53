/*
 * Marks the start of a request body (kind 0) or a response body (any other kind) on a tracked call
 * and accumulates its byte count. The start timestamp and TimedEvent are recorded only while the
 * running total is still zero. The first task for a body therefore sets the start, and later tasks
 * only add bytes. BodyEndTask later reads these totals to decide whether to add an end event.
 */
package app.network;

import app.log.DebugLog;

import java.net.HttpURLConnection;

/**
 * Runnable for tasks in connection/call:
 * <p>requestBodyStart</p>
 * <p>responseBodyStart</p>
 */
public final class BodyStartTask implements Runnable {
    public final int kind;
    public final HttpCallTracker monitor;
    public final HttpURLConnection connection;
    public final long timestamp;
    public final long byteCount;

    public BodyStartTask(HttpCallTracker monitor, HttpURLConnection connection, long timestamp, long byteCount, int kind) {
        this.kind = kind;
        this.monitor = monitor;
        this.connection = connection;
        this.timestamp = timestamp;
        this.byteCount = byteCount;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                HttpCallTracker monitor = this.monitor;
                HttpURLConnection connection = this.connection;
                RequestTrace trace = monitor.findCall(connection);
                if (trace == null) {
                    return;
                }
                // A first chunk with zero bytes sets the start but leaves the total at zero, so
                // the next task for the same body records the start again.
                if (trace.corbbSent == 0) {
                    long timestamp = this.timestamp;
                    trace.requestBodyStart = timestamp;
                    trace.lastTimestamp = timestamp;
                    trace.addEvent(new TimedEvent(timestamp, "reqBS"));
                    DebugLog.d("requestBodyStart: call = " + connection.toString());
                }
                long byteCount = this.byteCount;
                // Counts of zero or below are ignored; for example, chunks of 512 and then 1024
                // bytes leave corbbSent at 1536.
                if (byteCount <= 0) {
                    return;
                }
                trace.corbbSent = byteCount + trace.corbbSent;
                return;
            }
            // Every kind other than 0 is handled as the response side.
            default: {
                HttpCallTracker monitor = this.monitor;
                HttpURLConnection connection = this.connection;
                RequestTrace trace = monitor.findCall(connection);
                if (trace == null) {
                    return;
                }
                if (trace.corbbReceived == 0) {
                    long timestamp = this.timestamp;
                    trace.responseBodyStart = timestamp;
                    trace.lastTimestamp = timestamp;
                    trace.addEvent(new TimedEvent(timestamp, "resBS"));
                    DebugLog.d("responseBodyStart: call = " + connection.toString());
                }
                long byteCount = this.byteCount;
                if (byteCount <= 0) {
                    return;
                }
                trace.corbbReceived = byteCount + trace.corbbReceived;
                return;
            }
        }
    }
}
