/*
 * Wraps a response body stream and reports its progress for one connection. Each successful read
 * posts a BodyStartTask with the byte count and 1 as its last argument. Close posts a BodyEndTask
 * and then calls onCallEnd directly; I/O failures are reported through onCallFailed and rethrown.
 */
package app.network;

import android.os.SystemClock;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class MonitoredInputStream extends FilterInputStream {
    public final HttpURLConnection connection;

    public MonitoredInputStream(InputStream in, HttpURLConnection connection) {
        super(in);
        this.connection = connection;
    }

    // reports each byte read
    @Override
    public int read() throws IOException {
        HttpURLConnection conn = connection;
        try {
            int result = super.read();
            // End of stream (-1) is not reported, so only real bytes are counted.
            if (result != -1) {
                long elapsed = SystemClock.elapsedRealtime();
                NetworkMonitorThread.holder.handler.post(new BodyStartTask(SharedMonitor.monitor, conn, elapsed, 1L, 1));
            }
            return result;
        } catch (IOException t) {
            SharedMonitor.monitor.onCallFailed(conn, t);
            throw t;
        }
    }

    // reports the number of bytes read
    @Override
    public int read(byte[] buffer, int byteOffset, int byteLength) throws IOException {
        HttpURLConnection conn = connection;
        try {
            int result = super.read(buffer, byteOffset, byteLength);
            // Only positive counts are posted. For example, a read that fills 512 bytes posts a
            // count of 512, while 0 or -1 posts nothing.
            if (result > 0) {
                long elapsed = SystemClock.elapsedRealtime();
                NetworkMonitorThread.holder.handler.post(new BodyStartTask(SharedMonitor.monitor, conn, elapsed, result, 1));
            }
            return result;
        } catch (IOException t) {
            SharedMonitor.monitor.onCallFailed(conn, t);
            throw t;
        }
    }

    @Override
    public void close() throws IOException {
        HttpURLConnection conn = connection;
        try {
            super.close();
        } finally {
            // Runs in finally, so body end and call end are reported even when closing the
            // underlying stream throws.
            long elapsed = SystemClock.elapsedRealtime();
            NetworkMonitorThread.holder.handler.post(new BodyEndTask(SharedMonitor.monitor, conn, elapsed, 0));
            SharedMonitor.monitor.onCallEnd(conn);
        }
    }
}
