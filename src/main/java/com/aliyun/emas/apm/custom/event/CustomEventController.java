/*
 * Validates custom events, waits for the "customEvent" rule, samples each event by its per-name
 * config and persists it through a lazily created session controller. The same rule drives
 * reporting. An enabled CustomEventRule registers reportTrigger with the reporter at the rule's
 * periodicity, and a disabled rule or any other rule removes it. When the reporter fires for a
 * background switch or a periodic tick, the trigger closes the current session and re-reads the
 * rule, so a changed periodicity or a disabled rule takes effect then.
 */
package com.aliyun.emas.apm.custom.event;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.concurrent.UiExecutor;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.ReportTrigger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.TriggerType;
import com.aliyun.emas.apm.session.SessionController;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.util.SampleUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class CustomEventController {

    public final Context appContext;
    public final Reporter reporter;
    /**
     * Volatile because obtainSessionController reads it outside the lock in double-checked
     * initialisation.
     */
    public volatile SessionController sessionController;
    public final ApmSession session;
    public final ApmOptions options;
    public final StartupTime startupTime;
    public final Logger logger;

    public final ReportTrigger reportTrigger = new ReportTrigger() {
        @Override
        public String name() {
            return "customEvent";
        }

        @Override
        public void onReportTrigger(TriggerType triggerType) {
            // Trigger types other than background switch and periodic are ignored.
            if (triggerType == TriggerType.SWITCHING_BG || triggerType == TriggerType.PERIODIC) {
                obtainSessionController().closeSession();
                EventRule rule = settingProvider.getEventRuleSync("customEvent");
                updateReportTrigger(rule);
            }
        }
    };
    public final SettingProvider settingProvider;

    public final ExecutorService executor;

    public CustomEventController(ApmContext apmContext,
                                 ApmSession apmSession,
                                 SettingProvider settingProvider,
                                 Reporter reporter,
                                 ApmOptions options,
                                 StartupTime startupTime,
                                 ExecutorService executor,
                                 Logger logger) {
        this.appContext = apmContext.getApplicationContext();
        this.settingProvider = settingProvider;
        this.logger = logger;
        this.reporter = reporter;
        this.options = options;
        this.session = apmSession;
        this.startupTime = startupTime;
        this.executor = executor;
        // The transform is registered before subscribe asks for the rule. updateReportTrigger and
        // persistIfSampled act only on CustomEventRule, which CustomEventRuleTransform builds.
        this.settingProvider.setTransform("customEvent", new CustomEventRuleTransform());
        this.subscribe();
    }

    /**
     * The listener reapplies the trigger whenever the rule resolves.
     */
    public final void subscribe() {
        settingProvider.getEventRuleAsync("customEvent")
                .addListener(this::updateReportTrigger);
        // Prepare the session controller off the calling thread.
        executor.execute(() -> obtainSessionController());
    }

    /**
     * The reporter is told to add or remove the same trigger object, so repeated calls reuse one
     * registration key.
     */
    public final void updateReportTrigger(EventRule rule) {
        if (rule instanceof CustomEventRule) {
            if (rule.isEnable()) {
                CustomEventRule customEventRule = (CustomEventRule) rule;
                reporter.addReportTrigger(reportTrigger, customEventRule.getReportPeriodicity());
            } else {
                reporter.removeReportTrigger(reportTrigger);
            }
        } else {
            reporter.removeReportTrigger(reportTrigger);
        }
    }

    /**
     * Each record waits on the async rule, so events recorded before settings load are persisted
     * once the rule arrives. The sampling callback runs on UiExecutor.
     */
    public final void persistWhenRuleReady(final CustomEventRecord record) {
        settingProvider.getEventRuleAsync("customEvent")
                .onComplete(UiExecutor.INSTANCE, rule -> persistIfSampled(record, rule));
    }

    /**
     * Validates the event and persists it once the custom event rule is available.
     *
     * @param record the event to record
     */
    public void validateAndRecord(final CustomEventRecord record) {
        // The first failed check logs at debug level and drops the whole record. Every limit is
        // MAX_RECORD_LIMIT (128): a 128-character name passes and a 129-character name is
        // rejected. The same limit applies to the attribute count, attribute key and value
        // lengths, the metric count and metric key lengths.
        if (TextUtils.isEmpty(record.getName())) {
            logger.d("event name is empty");
            return;
        }

        if (record.getName().length() > EventConstants.MAX_RECORD_LIMIT) {
            logger.d("event name: " + record.getName() + " is too long, max length is "
                    + EventConstants.MAX_RECORD_LIMIT);
            return;
        }

        if (record.getAttributeMap() != null) {
            if (record.getAttributeMap().size() > EventConstants.MAX_RECORD_LIMIT) {
                logger.d("dimension number for event: " + record.getName() + " is "
                        + record.getAttributeMap().size() + " is too large"
                        + ", max number is "
                        + EventConstants.MAX_RECORD_LIMIT);
                return;
            }

            Set<Map.Entry<String, String>> entrySet = record.getAttributeMap().entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                final String key = entry.getKey();
                final String value = entry.getValue();

                if (TextUtils.isEmpty(key)) {
                    logger.d("dimension key is empty for event: " + record.getName());
                    return;
                }
                if (key.length() > EventConstants.MAX_RECORD_LIMIT) {
                    logger.d("dimension key length for event: " + record.getName() + " is too long, "
                            + "max length is "
                            + EventConstants.MAX_RECORD_LIMIT);
                    return;
                }
                // A null attribute value is allowed; only non-null values are length-checked.
                if (value != null && value.length() > EventConstants.MAX_RECORD_LIMIT) {
                    logger.d("dimension value length for event: " + record.getName() + " is too long, "
                            + "max length is "
                            + EventConstants.MAX_RECORD_LIMIT);
                    return;
                }
            }
        }

        if (record.getMetricMap() != null) {
            if (record.getMetricMap().size() > EventConstants.MAX_RECORD_LIMIT) {
                logger.d("metric number for event: " + record.getName() + " is "
                        + record.getMetricMap().size() + " is too large"
                        + ", max number is "
                        + EventConstants.MAX_RECORD_LIMIT);
                return;
            }

            final Set<Map.Entry<String, Double>> entrySet = record.getMetricMap().entrySet();
            // Only metric keys are checked; metric values are passed through as they are.
            for (Map.Entry<String, Double> entry : entrySet) {
                final String key = entry.getKey();

                if (TextUtils.isEmpty(key)) {
                    logger.d("metric key is empty for event: " + record.getName());
                    return;
                }
                if (key.length() > EventConstants.MAX_RECORD_LIMIT) {
                    logger.d("metric key length for event: " + record.getName() + " is too long, "
                            + "max length is "
                            + EventConstants.MAX_RECORD_LIMIT);
                    return;
                }
            }
        }

        persistWhenRuleReady(record);
    }

    /**
     * An event is persisted only when the rule is a CustomEventRule, is enabled, and has a config
     * whose name exactly matches the event name. The event must also hit the config's sample rate.
     * The same rate is passed on to persistEvent along with the event.
     */
    public final void persistIfSampled(CustomEventRecord event, EventRule rule) {
        if (rule instanceof CustomEventRule) {
            if (!rule.isEnable()) {
                logger.d("custom event is disable");
                return;
            }
            CustomEventRule customRule = (CustomEventRule) rule;
            Map<String, CustomEventConfig> configMap = customRule.getEventConfigs();
            if (configMap == null || configMap.isEmpty()) {
                logger.d("have none custom event configs");
                return;
            }
            CustomEventConfig config = configMap.get(event.getName());
            if (config == null) {
                logger.d("do not have custom event config for event: " + event.getName());
                return;
            }
            if (!SampleUtils.INSTANCE.hitSample(config.getSampleRate())) {
                logger.d("not hit sample for event: " + event.getName());
                return;
            }
            obtainSessionController().persistEvent(event, config.getSampleRate());
        } else {
            logger.d("have none custom event rule");
        }
    }

    /**
     * Double-checked locking on this controller builds exactly one session controller, which
     * stores under the ".custom.event" folder. It can be reached first from the executor task in
     * subscribe, the report trigger or persistIfSampled.
     */
    public final SessionController obtainSessionController() {
        if (sessionController == null) {
            synchronized (CustomEventController.this) {
                if (sessionController == null) {
                    sessionController = new CustomEventSessionController(appContext,
                                                                         options,
                                                                         session,
                                                                         startupTime,
                                                                         ".custom.event",
                                                                         logger, reporter, settingProvider, executor);
                }
            }
        }
        return sessionController;
    }

}
