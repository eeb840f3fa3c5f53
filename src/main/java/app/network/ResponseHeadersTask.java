/*
 * Fills a connection's trace with the response status and, once per trace, with the response
 * headers. The status code is read on every run. The header capture is guarded by the trace's
 * tracingEnabled flag, which is set only when the connection reports a non-empty header map, so
 * later runs skip headers that were already recorded.
 */
package app.network;

import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Runnable for the task in call:
 * <p>connection event: response status and headers</p>
 */
public final class ResponseHeadersTask implements Runnable {
    public final HttpCallTracker monitor;
    public final HttpURLConnection connection;

    public ResponseHeadersTask(HttpCallTracker monitor, HttpURLConnection connection) {
        this.monitor = monitor;
        this.connection = connection;
    }

    @Override
    public void run() {
        HttpURLConnection httpURLConnection = this.connection;
        RequestTrace trace = this.monitor.findCall(httpURLConnection);
        if (trace != null) {
            try {
                // An IOException here leaves statusCode at whatever it held before.
                trace.statusCode = httpURLConnection.getResponseCode();
            } catch (IOException e) {
                // the status code stays unset
            }
            if (!trace.tracingEnabled) {
                Map<String, List<String>> headerFields = httpURLConnection.getHeaderFields();
                if (headerFields != null && !headerFields.isEmpty()) {
                    trace.tracingEnabled = true;
                    // The header with a null name is used as the status line, and only when it
                    // starts with "HTTP/". For "HTTP/1.1 200 OK" the first token "HTTP/1.1"
                    // becomes the networkType "HTTP_1_1".
                    String headerField = httpURLConnection.getHeaderField(null);
                    if (!TextUtils.isEmpty(headerField)) {
                        if (headerField.startsWith("HTTP/")) {
                            String protocol = headerField.split(" ")[0];
                            if (!TextUtils.isEmpty(protocol)) {
                                trace.networkType = protocol.replace('/', '_').replace('.', '_');
                            }
                        }
                        // Response headers pass false, while request headers added by
                        // HostResolveTask pass true.
                        trace.addHeaders(headerField, false);
                    }
                    for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                        String key = entry.getKey();
                        // The null-named entry was already added above as the status line, so it
                        // is skipped here.
                        if (key != null) {
                            List<String> value = entry.getValue();
                            // Each value becomes its own "Name: value" line; a name with no
                            // values, or with an empty value, still yields "Name: ".
                            if (value != null && !value.isEmpty()) {
                                for (String line : value) {
                                    if (TextUtils.isEmpty(line)) {
                                        trace.addHeaders(key.concat(": "), false);
                                    } else {
                                        trace.addHeaders(key + ": " + line, false);
                                    }
                                }
                            } else {
                                trace.addHeaders(key.concat(": "), false);
                            }
                        }
                    }
                }
                return;
            }
            return;
        }
        return;
    }
}
