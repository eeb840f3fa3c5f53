/*
 * Wires performance monitoring into the SDK. It registers itself with ActivityListenerGroup,
 * installs transforms for the "startup" and "page" rules, and builds the launch and page
 * SessionControllers on the executor. The page rule's async arrival, and later each background or
 * periodic trigger, passes through applyRule, which adds or removes the page report trigger.
 * persistEvent stores an event only after its rule is fetched, enabled and sampled.
 */
package com.aliyun.emas.apm.performance;

import android.content.Context;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.ReportTrigger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.TriggerType;
import com.aliyun.emas.apm.session.Event;
import com.aliyun.emas.apm.session.SessionController;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.util.SampleUtils;

import java.util.concurrent.ExecutorService;

/**
 * 性能监控控制器，管理启动耗时和卡顿监控的生命周期。
 * 远程配置下发后异步更新页面上报规则。
 */
public class PerformanceController {

    private final ExecutorService executor;

    /**
     * Volatile so the double-checked locking in the getters publishes a fully built controller to
     * other threads.
     */
    private volatile SessionController launchController;
    private volatile SessionController pageController;

    private SettingProvider settingProvider;
    private final ApmOptions options;
    private final Reporter reporter;
    private final Logger logger;
    private final ApmSession apmSession;
    private final StartupTime startupTime;

    private boolean customLaunchEnabled = false;

    public PerformanceController(ApmContext context, ApmSession apmSession, SettingProvider settingProvider, Reporter reporter, ApmOptions apmOptions, StartupTime startupTime, ExecutorService executorService, Logger logger, boolean customLaunchEnabled) {
        this.settingProvider = settingProvider;
        this.reporter = reporter;
        this.options = apmOptions;
        this.apmSession = apmSession;
        this.startupTime = startupTime;
        this.executor = executorService;
        this.logger = logger;
        this.customLaunchEnabled = customLaunchEnabled;
        // Field initializers, including pageReportTrigger, run before the constructor body, so
        // init and applyRule always see a non-null trigger. init publishes this to
        // ActivityListenerGroup, so every field must be set before this call.
        init();
    }

    private void startSessions() {
        getLaunchSession(); // 触发创建
        getPageSession(); // 触发创建
    }

    private void init() {
        ActivityListenerGroup.getInstance().setTracker(this);
        settingProvider.setTransform("startup", new StartupSettingTransform());
        settingProvider.setTransform("page", new PageSettingTransform());

        // 规则下发后异步更新
        settingProvider.getEventRuleAsync("page").onComplete(executor, this::applyRule);

        // The session controllers are built on the executor, not on the constructing thread. The
        // lazy getters still create them on demand if called first.
        executor.execute(() -> startSessions());
    }

    // 切后台或定时触发时关闭页面会话并重新应用规则
    private ReportTrigger pageReportTrigger = new ReportTrigger() {
        @Override
        public String name() {
            return "page";
        }

        @Override
        public void onReportTrigger(TriggerType reason) {
            // Other trigger types are ignored. The page session is closed before the current rule
            // is reapplied, and a disabled or non-performance rule removes this trigger itself.
            if (reason == TriggerType.SWITCHING_BG || reason == TriggerType.PERIODIC) {

                getPageSession().closeSession();
                EventRule rule = settingProvider.getEventRuleSync("page");
                applyRule(rule);
            }
        }
    };

    public Logger getLogger() {
        return logger;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public SessionController getPageSession() {
        if (pageController == null) {
            synchronized (this) {
                if (pageController == null) {
                    // Depends on options.getApplication() through getContext. The same instance is
                    // returned on every later call.
                    pageController = new PageSessionController(getContext(), options, apmSession, startupTime, ".perf.page", logger, reporter, settingProvider, executor);
                }
            }
        }
        return pageController;
    }

    public SettingProvider getSettingProvider() {
        return settingProvider;
    }

    public boolean isCustomLaunchEnabled() {
        return customLaunchEnabled;
    }

    public Context getContext() {
        return this.options.getApplication().getApplicationContext();
    }

    public SessionController getLaunchSession() {
        if (launchController == null) {
            synchronized (this) {
                if (launchController == null) {
                    launchController = new LaunchSessionController(getContext(), options, apmSession, startupTime, ".perf.launch", logger, reporter, settingProvider, executor);
                }
            }
        }
        return launchController;
    }

    /**
     * Persists the event through the session once the rule under ruleKey is known, when it is
     * enabled and samples the event.
     */
    public void persistEvent(String ruleKey, SessionController session, Event event) {
        settingProvider.getEventRuleAsync(ruleKey).onComplete(executor, rule -> {
            // A null or disabled rule drops the event. Sampling is decided per event, and the same
            // rate is passed on to the session.
            if (rule != null && rule.isEnable() && SampleUtils.INSTANCE.hitSample(rule.getSampleRate())) {
                session.persistEvent(event, rule.getSampleRate());
            }
        });
    }

    private void applyRule(EventRule rule) {
        // Any rule that is not a PerformanceEventRule, including null, removes the trigger, as a
        // disabled one does.
        if (rule instanceof PerformanceEventRule) {
            if (rule.isEnable()) {
                PerformanceEventRule performanceEventRule = (PerformanceEventRule) rule;
                reporter.addReportTrigger(pageReportTrigger, performanceEventRule.getInterval());

            } else {
                reporter.removeReportTrigger(pageReportTrigger);
            }
        } else {
            reporter.removeReportTrigger(pageReportTrigger);
        }
    }
}
