/*
 * Turns the remote lag rule into a running main-thread observer. registerSettings installs the lag
 * JSON transform and requests the lag rule asynchronously. When the rule arrives and is active, it
 * creates a LagObserver with a new stack sampler and installs it as the main looper's message
 * printer. The latest handler is stored here, and both the rule callback and updateLagHandler lock
 * the controller, so the observer gets the newest handler whichever of the two runs first.
 */
package com.aliyun.emas.apm.crash.lag;

import android.os.Looper;

import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagHandler;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import tasks.ReportTask;

public final class LagMonitorController {

    public CrashAnalysisLagHandler lagHandler;
    public LagObserver observer;

    public LagMonitorController() {
    }

    public final void registerSettings(SettingProvider settingProvider) {
        // The transform is installed before the rule is requested; onRule only acts on a
        // LagEventRule, which is the type this transform produces.
        settingProvider.setTransform("lag", new LagEventRuleTransform());
        ReportTask<EventRule> eventRuleAsync = settingProvider.getEventRuleAsync("lag");
        final class RuleCallback extends Lambda implements Function1 {

            @Override
            public Object invoke(Object obj) {
                onRule((EventRule) obj);
                return Unit.INSTANCE;
            }

            RuleCallback() {
                super(1);
            }

            public final void onRule(EventRule rule) {
                // Under the controller's lock, so a concurrent updateLagHandler is not lost.
                synchronized (LagMonitorController.this) {
                    if (rule instanceof LagEventRule && ((LagEventRule) rule).isActive()) {
                        Logger.getLogger().d("enable lag monitor");
                        // Each call with an active rule builds a new observer and sampler and
                        // replaces whatever printer the main looper had before.
                        LagMonitorController.this.observer = new LagObserver(new LagStackSampler());
                        LagMonitorController.this.observer.applyRule((LagEventRule) rule);
                        LagMonitorController.this.observer.setLagHandler(LagMonitorController.this.lagHandler);
                        // The observer receives the main looper's dispatch log lines
                        Looper.getMainLooper().setMessageLogging(LagMonitorController.this.observer);
                    } else {
                        Logger.getLogger().d("lag monitor is disable");
                    }
                }

            }
        }

        RuleCallback callback = new RuleCallback();
        eventRuleAsync.addListener(result -> invokeCallback(callback, result));
    }

    public static final void invokeCallback(Function1 function, Object o) {
        function.invoke(o);
    }

    /**
     * If no observer exists yet, the handler is only stored, and onRule applies it once an active
     * rule creates the observer.
     */
    public final synchronized void updateLagHandler(CrashAnalysisLagHandler lagHandler) {
        this.lagHandler = lagHandler;
        LagObserver current = this.observer;
        if (current != null) {
            current.setLagHandler(lagHandler);
        }

    }
}
