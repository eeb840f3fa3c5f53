package network;

/**
 * Stands for the set-up network monitor in the component container; modules that need the monitor
 * running depend on it. Listing it in ApmOptions' components does nothing by itself.
 */
public final class NetworkMonitorComponent {
}
