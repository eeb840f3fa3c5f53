package runnables;

import app.network.NetworkMonitor;

/**
 * Background job of kind 8: prepares the monitor's session controller, which reports the sessions
 * left from earlier runs.
 */
public final class MonitorRunnable implements Runnable {
    public final int kind;
    public final NetworkMonitor monitor;

    public MonitorRunnable(int kind, NetworkMonitor monitor) {
        this.kind = kind;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        // Only kind 8 acts.
        if (kind == 8) {
            // Called only to create the controller; the returned value is not used.
            monitor.getSessionController();
        }
    }
}
