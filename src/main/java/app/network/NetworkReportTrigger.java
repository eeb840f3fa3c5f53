/*
 * Report trigger registered by NetworkMonitor.updateReportTrigger. On a periodic tick or a switch
 * to background it closes the current network session for upload, then re-reads the "network" rule
 * so a changed period or a disabled rule takes effect from the next firing.
 */
package app.network;

import com.aliyun.emas.apm.report.ReportTrigger;
import com.aliyun.emas.apm.report.TriggerType;
import com.aliyun.emas.apm.session.SessionController;
import com.aliyun.emas.apm.settings.EventRule;

public final class NetworkReportTrigger implements ReportTrigger {
    public final NetworkMonitor monitor;

    public NetworkReportTrigger(NetworkMonitor monitor) {
        this.monitor = monitor;
    }
    @Override
    public String name() {
        return "network";
    }

    @Override
    public void onReportTrigger(TriggerType triggerType) {
        // Any other trigger type returns here without closing the session.
        if (triggerType != TriggerType.SWITCHING_BG && triggerType != TriggerType.PERIODIC)
            return;

        SessionController controller = monitor.getSessionController();
        // The session is closed first, so pending events are handed off before the trigger may be
        // removed or re-registered.
        controller.closeSession();

        // 更新上报策略参数
        EventRule eventRule = monitor.settingProvider.getEventRuleSync("network");
        monitor.updateReportTrigger(eventRule);
    }
}
