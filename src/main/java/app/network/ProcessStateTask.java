/*
 * Broadcasts a process state change to every active trace through dispatchEvent. Kind 0 adds a b2f
 * event and any other kind adds f2b, both stamped with the time given at construction.
 */
package app.network;

/**
 * Runnable for tasks in call:
 * <p>processForegrounded</p>
 * <p>processBackgrounded</p>
 */
public final class ProcessStateTask implements Runnable {
    public final int kind;
    public final HttpCallTracker monitor;
    public final long timestamp;

    public ProcessStateTask(HttpCallTracker monitor, long timestamp, int kind) {
        this.kind = kind;
        this.monitor = monitor;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0:
                this.monitor.dispatchEvent(new NetworkProtocolEvent(this.timestamp, "b2f", 0));
                return;
            // Any kind other than 0 is treated as the foreground-to-background case.
            default:
                this.monitor.dispatchEvent(new NetworkProtocolEvent(this.timestamp, "f2b", 0));
                return;
        }
    }
}
