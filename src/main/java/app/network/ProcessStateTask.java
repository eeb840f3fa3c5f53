package app.network;

/**
 * Runnable for tasks in call:
 * <p>processForegrounded</p>
 * <p>processBackgrounded</p>
 */
public final class ProcessStateTask implements Runnable {
    public final int kind;
    public final NetworkMonitor2 monitor;
    public final long timestamp;

    public ProcessStateTask(NetworkMonitor2 monitor, long timestamp, int kind) {
        this.kind = kind;
        this.monitor = monitor;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        // Kind 0 marks a move to foreground and any other kind a move to background. The same
        // event instance is attached to every active call.
        switch (this.kind) {
            case 0:
                NetworkMonitor2 monitor = this.monitor;
                long timestamp = this.timestamp;
                monitor.dispatchEvent(new NetworkProtocolEvent(timestamp, "b2f", 0));
                return;
            default:
                NetworkMonitor2 monitor1 = this.monitor;
                long timestamp1 = this.timestamp;
                monitor1.dispatchEvent(new NetworkProtocolEvent(timestamp1, "f2b", 0));
                return;
        }
    }
}
