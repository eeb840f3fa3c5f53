package app.task;

import app.network.HttpCallTracker;
import app.network.RequestTrace;

import java.net.HttpURLConnection;

/**
 * Runnable for the task in call:
 * <p>request header set or added (kind 1)</p>
 * HttpCallTracker.onRequestHeader hands the header's value before its name.
 */
public final class HostResolveTask implements Runnable {
    public final HttpCallTracker monitor;
    public final HttpURLConnection connection;
    public final String value;
    public final String name;
    public final int kind;

    public HostResolveTask(HttpCallTracker monitor, HttpURLConnection connection, String value, String name, int kind) {
        this.monitor = monitor;
        this.connection = connection;
        this.value = value;
        this.name = name;
        this.kind = kind;
    }

    @Override
    public void run() {
        RequestTrace trace = monitor.findCall(connection);
        // Only kind 1 adds a header; any other kind does nothing.
        if (trace != null && kind == 1) {
            // A null value is written as an empty one, so "Accept" with no value gives "Accept: ".
            trace.addHeaders(name + ": " + (value == null ? "" : value), true);
        }
    }
}
