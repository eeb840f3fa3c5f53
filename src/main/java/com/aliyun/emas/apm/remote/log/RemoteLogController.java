/*
 * Singleton that connects the "tlog" event rule to pulling and to report triggers. start stores
 * the settings provider and asks for a pull. When the rule arrives asynchronously, start also
 * registers a PullReportTrigger on the reporter, using the rule's interval. schedulePull and
 * refresh fetch the rule again and, when it is enabled, ask RemoteLogTrigger to query if a query
 * is due. Until start has stored a provider, schedulePull returns without doing anything.
 */
package com.aliyun.emas.apm.remote.log;

import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;

public class RemoteLogController {

    public abstract static class RemoteLogControllerHolder {
        private static RemoteLogController instance = new RemoteLogController();

        public static RemoteLogController getInstance() {
            return instance;
        }
    }

    public static RemoteLogController getInstance() {
        return RemoteLogControllerHolder.getInstance();
    }

    private SettingProvider settingProvider;

    private RemoteLogController() {
    }

    public void start(final Reporter reporter, final SettingProvider settingProvider) {
        // The provider must be stored before schedulePull runs, or that pull is silently skipped.
        this.settingProvider = settingProvider;
        schedulePull();

        settingProvider.getEventRuleAsync("tlog").addListener(eventRule -> forwardRule(this, reporter, eventRule));
    }

    public void refresh() {
        schedulePull();
    }

    public void schedulePull() {
        SettingProvider provider = settingProvider;
        if (provider == null) {
            return;
        }
        provider.getEventRuleAsync("tlog").addListener(RemoteLogController::handleRule);
    }

    private void applyEventRule(Reporter reporter, EventRule eventRule) {
        PullRule pullRule = (eventRule instanceof PullRule) ? (PullRule) eventRule : null;

        boolean pullActive = false;
        Integer pullModel = null;
        Long pullInterval = null;

        if (pullRule != null) {
            pullActive = pullRule.isPullActive();
            pullModel = pullRule.getPullModel();
            pullInterval = pullRule.getPullInterval();
        }

        // The interval is the rule's pull interval only while pulling is active, and 0 otherwise.
        // The same value sets RemoteLogTrigger's minimum spacing and the reporter trigger
        // interval; for example, an active rule with 60000 gives 60000 to both.
        long interval = pullActive ? pullInterval : 0L;
        if(pullActive){
            RemoteLogTrigger.getInstance().setMinIntervalMillis(interval);
        }else{
            RemoteLogTrigger.getInstance().setMinIntervalMillis(0);
        }
        LogManager.getInstance().log(LogLevel.D, "setting config: eventId=tlog, enable=" + ((eventRule != null && eventRule.isEnable()) ? "true" : "false") + ", pullModel=" + pullModel + ", pullInterval=" + pullInterval);

        // pullActive decides which trigger types the new trigger reacts to.
        reporter.addReportTrigger(new PullReportTrigger(this, pullActive), interval);
    }

    private static void pullIfEnabled(EventRule eventRule) {
        // A null rule is dropped without logging. A disabled rule logs a debug line and skips the
        // query.
        if (eventRule != null) {
            if (eventRule.isEnable()) {
                RemoteLogTrigger.getInstance().triggerQueryIfDue();
            } else {
                LogManager.getInstance().log(LogLevel.D, "remote log is disabled, won't pull task");
            }
        }
    }

    public static void forwardRule(RemoteLogController controller, Reporter reporter, EventRule eventRule) {
        controller.applyEventRule(reporter, eventRule);
    }

    public static void handleRule(final EventRule eventRule) {
        pullIfEnabled(eventRule);
    }
}
