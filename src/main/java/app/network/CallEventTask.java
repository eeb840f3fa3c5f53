/*
 * Handles two call events by kind: kind 0 is a failure and any other kind is a connect start. A
 * failure removes the trace from the tracker's map, stores the IOException, writes its stack trace
 * to the debug log and reports the trace, like CallEndTask but with a callF event. A connect start
 * keeps the trace in the map and records connectStart. It also attaches a NetworkContext built
 * from the carrier, network type and cached custom key-values of the shared NetworkMonitor, plus a
 * ConnectStartEvent carrying the proxy.
 */
package app.network;

import app.log.DebugLog;
import app.report.NetworkContext;

import com.aliyun.emas.apm.util.NetworkUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.Proxy;

/**
 * Runnable for tasks in call:
 * <p>callFailed</p>
 * <p>connectStart</p>
 */
public final class CallEventTask implements Runnable {
    public final int kind;
    public final HttpCallTracker monitor;
    public final Object call;
    public final long timestamp;
    public final Object extra;

    public CallEventTask(HttpCallTracker monitor, Object call, long timestamp, Object extra, int kind) {
        this.kind = kind;
        this.monitor = monitor;
        this.call = call;
        this.timestamp = timestamp;
        this.extra = extra;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                IOException ioe = (IOException) extra;
                final HttpURLConnection connection = (HttpURLConnection) this.call;
                // Removal makes a failure final: a later callEnd for the same connection finds no
                // trace and returns.
                RequestTrace trace = this.monitor.calls.remove(new ConnectionKey(connection));
                if (trace == null) {
                    return;
                }
                long timestamp = this.timestamp;
                trace.callEnd = timestamp;
                trace.addEvent(new TimedEvent(timestamp, "callF"));
                // The stack trace is turned into a string only for the debug log, and the finally
                // block closes the PrintWriter even if printing throws.
                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                String stackTrace;
                try {
                    ioe.printStackTrace(printWriter);
                    stackTrace = writer.toString();
                } finally {
                    printWriter.close();
                }
                DebugLog.d("callFailed: call = " + this.call.toString() + ", exception = " + stackTrace);
                trace.exception = ioe;
                HttpCallTracker.report(trace);
                return;
            }
            default: {
                // Here extra holds a Proxy that may be null, and both the event and the log line
                // accept null.
                final Proxy proxy = (Proxy) extra;
                Object call = this.call;
                final HttpURLConnection connection = (HttpURLConnection) call;
                RequestTrace trace = this.monitor.findCall(connection);
                if (trace == null) {
                    return;
                }
                long timestamp = this.timestamp;
                trace.connectStart = timestamp;
                trace.lastTimestamp = timestamp;
                // Network details are captured at connect start, so they describe the network when
                // the connection began, not when the call ended.
                NetworkMonitor monitor = NetworkMonitorHolder.monitor;
                NetworkContext info = new NetworkContext();
                NetworkUtils utils = NetworkUtils.INSTANCE;
                info.carrier = utils.getCarrier(monitor.context);
                info.access = utils.getNetworkType(monitor.context);
                info.customAttributes = monitor.keyValueProvider.getCachedCustomKeyValues();
                trace.networkInfo = info;
                ConnectStartEvent event = new ConnectStartEvent(timestamp, "conS");
                event.proxy = proxy;
                trace.addEvent(event);
                StringBuilder builder = new StringBuilder("connectStart: call = ").append(call.toString()).append(", inetSocketAddress = ").append("null").append(", proxy = ");
                DebugLog.d(builder.append(proxy != null ? proxy.toString() : "null").toString());
                return;
            }
        }
    }
}
