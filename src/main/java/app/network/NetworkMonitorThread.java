package app.network;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Holder of the handler on which network events are processed.
 */
public abstract class NetworkMonitorThread {
    public static final HandlerHolder holder;

    static {
        // Runs once at class load. Every monitor task is posted to this one thread, so tasks run
        // one at a time in posting order.
        holder = new HandlerHolder();
        HandlerThread thread = new HandlerThread("Network-Monitor-Biz");
        thread.start();
        holder.handler = new Handler(thread.getLooper());
    }
}
