/*
 * Records the end of a request or response body on a tracked HttpURLConnection call, run as a
 * posted task whose kind is chosen at construction. Kind 0 closes the response body using the
 * received byte total, and kind 1 closes the request body using the sent total. Both look up the
 * trace through HttpCallTracker.findCall and do nothing if the call is not tracked. The totals are
 * the ones BodyStartTask accumulates, so an end event is added only after at least one positive
 * byte count was recorded.
 */
package app.network;

import app.log.DebugLog;

import java.net.HttpURLConnection;

/**
 * Runnable for tasks in call:
 * <p>responseBodyEnd</p>
 * <p>requestBodyEnd</p>
 * <p>a performance module callback</p>
 */
public final class BodyEndTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object payload;
    public final long timestamp;

    public BodyEndTask(Object target, Object payload, long timestamp, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                HttpCallTracker monitor = (HttpCallTracker) this.target;
                HttpURLConnection connection = (HttpURLConnection) this.payload;
                RequestTrace trace = monitor.findCall(connection);
                if (trace == null) {
                    return;
                }
                long byteCount = trace.corbbReceived;
                // A call whose received total is still zero or below gets no end event, so a body
                // that never reported bytes leaves responseBodyEnd unset.
                if (byteCount <= 0) {
                    return;
                }
                // The end time is the one captured at construction, not when this task runs, and
                // it also advances lastTimestamp.
                long timestamp = this.timestamp;
                trace.responseBodyEnd = timestamp;
                trace.lastTimestamp = timestamp;
                SizedEvent event = new SizedEvent(timestamp, "resBE");
                event.length = byteCount;
                trace.addEvent(event);
                DebugLog.d("responseBodyEnd: call = " + connection.toString() + ", byteCount = " + trace.corbbReceived);
                return;
            }
            case 1: {
                HttpCallTracker monitor = (HttpCallTracker) this.target;
                HttpURLConnection connection = (HttpURLConnection) this.payload;
                RequestTrace trace = monitor.findCall(connection);
                if (trace == null) {
                    return;
                }
                long byteCount = trace.corbbSent;
                // Same guard as the response branch: with no sent bytes there is no request body
                // end.
                if (byteCount <= 0) {
                    return;
                }
                long timestamp = this.timestamp;
                trace.requestBodyEnd = timestamp;
                trace.lastTimestamp = timestamp;
                SizedEvent event = new SizedEvent(timestamp, "reqBE");
                event.length = byteCount;
                trace.addEvent(event);
                return;
            }
            default:
                // Another version's performance callback went here; no caller posts another kind.
        }
    }
}
