/*
 * Copies the HTTP method an app set on a connection into the trace the tracker holds for that
 * connection; if no trace is found when the task runs, the method is dropped.
 */
package app.network;

import java.net.HttpURLConnection;

/**
 * Runnable for the task in call:
 * <p>setRequestMethod</p>
 */
public final class MethodTask implements Runnable {
    public final HttpCallTracker monitor;
    public final HttpURLConnection connection;
    public final String method;

    public MethodTask(HttpCallTracker monitor, HttpURLConnection connection, String method) {
        this.monitor = monitor;
        this.connection = connection;
        this.method = method;
    }

    @Override
    public void run() {
        RequestTrace trace = monitor.findCall(connection);
        if (trace != null) {
            trace.method = method;
        }
    }
}
