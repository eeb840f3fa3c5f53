/*
 * Holds the single NetworkMonitor instance, created when this class is first loaded.
 */
package app.network;

public abstract class NetworkMonitorHolder {
    public static final NetworkMonitor monitor = new NetworkMonitor();
}
