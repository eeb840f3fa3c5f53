/*
 * Creates the shared HttpCallTracker when this class is first initialized, which also registers it
 * with the network monitor.
 */
package app.network;

/**
 * 全局唯一的 HttpCallTracker 实例
 */
public abstract class SharedMonitor {
    public static final HttpCallTracker monitor = new HttpCallTracker();
}
