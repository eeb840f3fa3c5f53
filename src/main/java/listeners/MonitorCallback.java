package listeners;

import app.network.NetworkMonitor;

import com.aliyun.emas.apm.settings.EventRule;

import java.util.function.Consumer;

/**
 * Rule callback of kind 7: the delivered "network" rule sets the monitor's report trigger.
 */
public final class MonitorCallback implements Consumer<EventRule> {
    public final int kind;
    public final NetworkMonitor monitor;

    public MonitorCallback(int kind, NetworkMonitor monitor) {
        this.kind = kind;
        this.monitor = monitor;
    }

    @Override
    public void accept(EventRule rule) {
        // Only kind 7 acts; any other kind ignores the rule.
        if (kind == 7) {
            monitor.updateReportTrigger(rule);
        }
    }
}
