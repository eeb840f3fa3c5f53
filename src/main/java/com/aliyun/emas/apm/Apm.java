/*
 * Builds the SDK core once per process and returns its component container. start wires a shared
 * four-thread scheduled pool, the reporter, the report manager and the setting provider, and hooks
 * the reporter to application lifecycle events. It then hands these instances, plus every
 * registrar found through ServiceLoader, to a ComponentRuntime. The runtime is published only
 * after its eager components are created, and later calls return that same container.
 */
package com.aliyun.emas.apm;

import android.app.Application;
import android.content.Context;

import com.aliyun.emas.apm.annotations.concurrent.Background;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRuntime;
import com.aliyun.emas.apm.components.Qualified;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;
import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;
import com.aliyun.emas.apm.remote.log.ReportManager;
import com.aliyun.emas.apm.report.ApmReporter;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Starts the SDK from an app's Application.onCreate: builds the core, runs the component runtime
 * over every registrar of the program and creates the eager components.
 */
public final class Apm {
    public static final String SDK_VERSION = "1.0.0";
    private static volatile ComponentRuntime runtime;

    private Apm() {
    }

    public static synchronized ComponentContainer start(ApmOptions options) {
        // A repeat call returns the first container; the options passed this time are never read.
        if (runtime != null) {
            return runtime;
        }
        Application application = options.getApplication();
        Logger logger = new Logger("Apm");
        // This one pool serves the reporter, the setting provider and every component that asks
        // for the @Background ExecutorService.
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
        ApmReporter reporter = new ApmReporter(options.getGateway(), options.getAppKey(), executor, logger);
        // The setting provider takes this manager, so its context, app key, logger and reporter
        // are all set before it is handed over.
        ReportManager reportManager = new ReportManager("settings", "apm_settings.json");
        reportManager.setContext(application);
        reportManager.setAppKey(options.getAppKey());
        reportManager.setLogger(logger);
        reportManager.setReporter(reporter);
        SettingProvider settingProvider = new SettingProvider(reportManager, executor, logger);
        AppLifecycleSubject.getInstance().register(application);
        AppLifecycleSubject.getInstance().addObserver(reporter);
        // Registrar components with an equal key replace these, and the constructor throws
        // IllegalStateException if any declared dependency has no provider.
        ComponentRuntime created = new ComponentRuntime(Arrays.asList(
                Component.of(Qualified.unqualified(Context.class), application),
                Component.of(Qualified.unqualified(ApmContext.class), new ApmContext(application, options)),
                Component.of(Qualified.unqualified(ApmOptions.class), options),
                Component.of(Qualified.unqualified(ApmSession.class), new ApmSession()),
                Component.of(Qualified.unqualified(StartupTime.class), new StartupTime(System.currentTimeMillis())),
                Component.of(Qualified.unqualified(Logger.class), logger),
                Component.of(Qualified.unqualified(Reporter.class), reporter),
                Component.of(Qualified.unqualified(SettingProvider.class), settingProvider),
                Component.of(Qualified.unqualified(CustomKeyValueProvider.class), CustomKeyValueStore.getInstance()),
                Component.of(Qualified.unqualified(PrivacySwitchProvider.class), DataCollectionConfig.getInstance()),
                Component.of(Qualified.qualified(Background.class, ExecutorService.class), executor)),
                ComponentRuntime.discoverRegistrars());
        created.initializeEagerComponents();
        // Assigned last: if the constructor or eager creation throws, runtime stays null and the
        // next call builds everything again.
        runtime = created;
        return created;
    }
}
