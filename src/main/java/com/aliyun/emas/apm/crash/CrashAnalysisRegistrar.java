/*
 * Declares the crash analysis component, its required dependencies and a library version entry to
 * the component container. Its factory builds nothing unless ApmCrashAnalysisComponent is listed
 * in the app's options. When it is, the factory passes one FileStore to every store and installs
 * the manager with a new session id. It then closes earlier sessions and sends their cached
 * reports on the task dispatcher.
 */
package com.aliyun.emas.apm.crash;

import android.content.Context;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.Dependency;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisAnrComponent;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeComponent;
import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagComponent;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.Arrays;
import java.util.List;

/**
 * Registers crash analysis: when ApmCrashAnalysisComponent is listed, it builds the
 * CrashReportManager with its stores and the ANR, lag and native components, installs it, closes
 * the sessions of earlier runs and sends their reports.
 */
public class CrashAnalysisRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Arrays.asList(
                Component.builder(ApmCrashAnalysis.class)
                        .name("ApmCrashAnalysis")
                        .add(Dependency.required(Context.class))
                        .add(Dependency.required(ApmContext.class))
                        .add(Dependency.required(SettingProvider.class))
                        .add(Dependency.required(Reporter.class))
                        .add(Dependency.required(CrashAnalysisNativeComponent.class))
                        .add(Dependency.required(CrashAnalysisAnrComponent.class))
                        .add(Dependency.required(CrashAnalysisLagComponent.class))
                        .factory(this::createCrashAnalysis)
                        .eagerInDefaultApp()
                        .build(),
                LibraryVersionComponent.create("ApmCrashAnalysis", "4.1.0"));
    }

    private ApmCrashAnalysis createCrashAnalysis(ComponentContainer container) {
        // Without the opt-in the factory returns null, so no handler is installed, no receiver is
        // registered and no files are written.
        if (!container.get(ApmContext.class).getOptions().getComponents().contains(ApmCrashAnalysisComponent.class)) {
            return null;
        }
        Context context = container.get(Context.class);
        SettingProvider settingProvider = container.get(SettingProvider.class);
        Reporter reporter = container.get(Reporter.class);
        // The transform is registered before anything reads the rule, so the "crash" rule fetched
        // below is parsed into a CrashEventRule.
        settingProvider.setTransform("crash", new CrashEventRuleTransform());
        FileStore fileStore = new FileStore(context);
        TaskDispatcher taskDispatcher = new TaskDispatcher();
        DeviceMessage attributes = new DeviceMessage(fileStore);
        // The same FileStore is passed for two parameters and to each store, so all of them work
        // on one folder tree; the recorder is created with no session.
        CrashReportManager manager = new CrashReportManager(context, taskDispatcher, new CacheStore(), fileStore,
                fileStore, attributes, new SessionRecorder(fileStore, null),
                new CrashReportStore(fileStore, attributes, reporter),
                container.get(CrashAnalysisNativeComponent.class), container.get(CrashAnalysisAnrComponent.class),
                container.get(CrashAnalysisLagComponent.class), reporter);
        // The default handler is read before install, so the manager receives the handler that was
        // in place before it.
        manager.install(new SessionIdGenerator().generate(), Thread.getDefaultUncaughtExceptionHandler(), settingProvider);
        manager.registerConnectivityReceiver(context);
        // Finalizing runs before sending inside one task, so the sessions of earlier runs have
        // become report files when sending starts.
        taskDispatcher.submit(() -> {
            manager.finalizeOpenSessions();
            return manager.sendCachedReports(settingProvider.getEventRuleAsync("crash"));
        });
        return ApmCrashAnalysis.init(manager);
    }
}
