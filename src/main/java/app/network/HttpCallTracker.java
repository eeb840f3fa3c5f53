/*
 * Entry point for HttpURLConnection instrumentation: each on* callback captures a
 * SystemClock.elapsedRealtime timestamp on the caller's thread and posts a task to the shared
 * network monitor handler. Those tasks read and change the calls map, a plain HashMap, so access
 * to it relies on running on that one handler thread. CallStartTask adds a trace for sampled
 * calls, and later tasks find it with findCall. CallEndTask or a failed CallEventTask then removes
 * it and passes it to report.
 */
package app.network;

import android.os.SystemClock;
import android.text.TextUtils;

import app.jobs.ScheduledTask;
import app.log.DebugLog;
import app.task.HostResolveTask;

import com.aliyun.emas.apm.logger.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Tracks HttpURLConnection calls and posts their timing events to the network monitor thread.
 */
public final class HttpCallTracker {
    public final AtomicBoolean scheduled = new AtomicBoolean(false);
    /**
     * CallStartTask posts this 300000 ms after the first sampled call, and the scheduled flag
     * ensures it is posted only once.
     */
    public final ScheduledTask cleanupTask = new ScheduledTask(8, this);
    // Active traces keyed by their connection.
    public final HashMap<ConnectionKey, RequestTrace> calls;

    public HttpCallTracker() {
        this.calls = new HashMap<ConnectionKey, RequestTrace>();
        // Registration happens in the constructor, so every instance, including the one in
        // SharedMonitor, joins the shared monitor's observers as soon as it is built.
        NetworkMonitorHolder.monitor.observers.add(this);
    }

    /**
     * Logs a finished trace and hands it to the monitor for recording.
     */
    public static void report(final RequestTrace trace) {
        // Any failure while serializing or recording is caught and only written to the debug log,
        // so report does not throw into the handler thread.
        try {
            final JSONObject httpEvent = trace.toJson();
            // A null result from toJson drops the trace without logging or recording it.
            if (httpEvent == null) {
                return;
            }
            final String stringEvent = httpEvent.toString();
            NetworkMonitor monitor = NetworkMonitorHolder.monitor;
            final Logger logger = monitor.logger;
            if (logger != null) {
                logger.i(stringEvent);
            }
            monitor.recordEvent(trace.url, httpEvent);
        } catch (Throwable e) {
            DebugLog.d(e.getMessage());
        }
    }

    /**
     * Attach an event to all active calls.
     */
    public final void dispatchEvent(NetworkProtocolEvent event) {
        // The same event instance is added to every active trace; ProcessStateTask uses this for
        // foreground and background transitions.
        for (Map.Entry<ConnectionKey, RequestTrace> entry : calls.entrySet()) {
            RequestTrace call = entry.getValue();
            if (call != null) {
                call.addEvent(event);
            }
        }
    }

    public final void onCallStart(HttpURLConnection connection, String url) {
        String method;
        // A failing getRequestMethod or an empty result falls back to GET, so every trace gets a
        // method.
        try {
            method = connection.getRequestMethod();
            if (TextUtils.isEmpty(method)) {
                method = "GET";
            }
        } catch (Throwable ignoredAll) {
            method = "GET";
        }
        // The timestamp is taken here and not in the task, so time spent queued on the handler
        // thread does not shift the recorded start.
        long timestamp = SystemClock.elapsedRealtime();
        NetworkMonitorThread.holder.handler.post(new CallStartTask(this, connection,  url, timestamp, method));
    }

    public final void onRequestHeader(HttpURLConnection connection, String name, String value) {
        // Headers with a null or empty name are dropped without posting a task.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        NetworkMonitorThread.holder.handler.post(new HostResolveTask(this, connection, value, name, 1));
    }

    public final void onConnectionEvent(HttpURLConnection connection) {
        // Unlike the other callbacks, this one captures no timestamp.
        NetworkMonitorThread.holder.handler.post(new ResponseHeadersTask(this, connection));
    }

    public final void onCallFailed(Object call, IOException exception) {
        long timestamp = SystemClock.elapsedRealtime();
        NetworkMonitorThread.holder.handler.post(new CallEventTask(this, call, timestamp, exception, 0));
    }

    public final void onCallEnd(Object call) {
        long timestamp = SystemClock.elapsedRealtime();
        NetworkMonitorThread.holder.handler.post(new CallEndTask(this, call, timestamp));
    }

    /**
     * Retrieves the call associated with a given connection if it is still active.
     */
    public final RequestTrace findCall(HttpURLConnection connection) {
        // Checking for an empty map first avoids allocating a key when nothing is tracked; an
        // untracked or ended call returns null, which every task treats as a reason to skip.
        if (calls.isEmpty()) {
            return null;
        }
        return calls.get(new ConnectionKey(connection));
    }
}
