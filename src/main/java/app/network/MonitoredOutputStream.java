/*
 * Wraps a request body stream so each successful write posts a BodyStartTask with the byte count
 * and 0 as its last argument, the counterpart of the input stream's 1. Write failures go to
 * onCallFailed and are rethrown. Close always posts a BodyEndTask but, unlike the input side, does
 * not report call end.
 */
package app.network;

import android.os.SystemClock;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public final class MonitoredOutputStream extends FilterOutputStream {
    public final HttpURLConnection connection;

    public MonitoredOutputStream(OutputStream out, HttpURLConnection connection) {
        super(out);
        this.connection = connection;
    }

    // reports each byte written
    @Override
    public void write(int oneByte) throws IOException {
        HttpURLConnection conn = connection;
        try {
            super.write(oneByte);

            // The task is posted only after the byte has been written, so a failed write is never
            // counted.
            long elapsed = SystemClock.elapsedRealtime();
            NetworkMonitorThread.holder.handler.post(new BodyStartTask(SharedMonitor.monitor, conn, elapsed, 1L, 0));
        } catch (IOException t) {
            SharedMonitor.monitor.onCallFailed(conn, t);
            throw t;
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int count) throws IOException {
        HttpURLConnection conn = connection;
        try {
            // Written to the wrapped stream directly: FilterOutputStream's own array write goes
            // through write(int), which would count every byte twice.
            out.write(buffer, offset, count);
            // Zero-length writes post nothing. For example, count 4096 posts 4096.
            if(count>0) {
                long elapsed = SystemClock.elapsedRealtime();
                NetworkMonitorThread.holder.handler.post(new BodyStartTask(SharedMonitor.monitor, conn, elapsed, count, 0));
            }
        } catch (IOException t) {
            SharedMonitor.monitor.onCallFailed(conn, t);
            throw t;
        }
    }

    @Override
    public void close() throws IOException {
        HttpURLConnection conn = connection;
        try {
            // FilterOutputStream.close flushes before closing; the finally block posts body end
            // even if that throws.
            super.close();
        } finally {
            long elapsed = SystemClock.elapsedRealtime();
            NetworkMonitorThread.holder.handler.post(new BodyEndTask(SharedMonitor.monitor, conn, elapsed, 1));
        }
    }
}
