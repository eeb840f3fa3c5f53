package app.network;

/**
 * 全局唯一的 NetworkMonitor2 实例
 */
public abstract class SharedMonitor {
    /**
     * Created at class load. Its constructor registers it as a listener of the holder's monitor.
     */
    public static final NetworkMonitor2 monitor = new NetworkMonitor2();
}
