/*
 * Contributes the network monitor component to the container. When that component is built, it
 * wires the process-wide NetworkMonitor from NetworkMonitorHolder with the resolved services.
 * Setup runs at most once, guarded by the monitor's atomic state, and the URL stream handler
 * factory is installed at most once through FlagHolder. After wiring, it registers a rule
 * transform, a lifecycle observer, an asynchronous rule callback and a background task, all
 * sharing that one monitor instance.
 */
package com.aliyun.emas.apm.networkmonitor;

import listeners.MonitorCallback;

import app.log.DebugLog;
import app.network.FlagHolder;
import app.network.NetworkEventRuleTransform;
import app.network.NetworkLifecycleObserver;
import app.network.NetworkMonitor;
import network.NetworkMonitorComponent;
import app.network.NetworkMonitorHolder;
import app.network.StreamHandlerFactory;

import runnables.MonitorRunnable;

import android.os.Build;
import android.text.TextUtils;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.annotations.concurrent.Background;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.Dependency;
import com.aliyun.emas.apm.components.Qualified;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;
import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Registers HTTP monitoring components and installs URL stream handling integration.
 */
public class NetworkMonitorRegistrar implements ComponentRegistrar {
    public final Qualified<ExecutorService> backgroundExecutor = Qualified.qualified(Background.class, ExecutorService.class);

    /**
     * Creates registered components for HTTP monitoring.
     *
     * @return list of components contributed by NetworkMonitor module
     */
    @Override
    public List<Component<?>> getComponents() {
        // The required dependencies mirror the container.get calls in createMonitor, so a new get
        // there needs a matching entry here. The second list entry records the module name and
        // version.
        return Arrays.asList(
                Component.builder(NetworkMonitorComponent.class)
                        .name("ApmNetworkMonitor")
                        .add(Dependency.required(ApmSession.class))
                        .add(Dependency.required(SettingProvider.class))
                        .add(Dependency.required(Reporter.class))
                        .add(Dependency.required(Logger.class))
                        .add(Dependency.required(ApmOptions.class))
                        .add(Dependency.required(StartupTime.class))
                        .add(Dependency.required(CustomKeyValueProvider.class))
                        .add(Dependency.required(PrivacySwitchProvider.class))
                        .add(Dependency.required(backgroundExecutor))
                        .factory(this::createMonitor)
                        .build(),
                LibraryVersionComponent.create("ApmNetworkMonitor", "1.1.0"));
    }

    /**
     * Initializes monitor state, installs stream handling integration, and registers listeners.
     *
     * @param container runtime dependency container
     * @return initialized monitor component entry
     */
    public final NetworkMonitorComponent createMonitor(ComponentContainer container) {
        // Every service is resolved before the state check, so the lookups happen even when setup
        // is later skipped.
        Logger logger = container.get(Logger.class).getLogger("NetworkMonitor");
        ApmSession session = container.get(ApmSession.class);
        SettingProvider settingProvider = container.get(SettingProvider.class);
        Reporter reporter = container.get(Reporter.class);
        ApmOptions options = container.get(ApmOptions.class);
        StartupTime startupTime = container.get(StartupTime.class);
        CustomKeyValueProvider keyValueProvider = container.get(CustomKeyValueProvider.class);
        PrivacySwitchProvider privacySwitchProvider = container.get(PrivacySwitchProvider.class);
        ExecutorService executorService = container.get(backgroundExecutor);

        NetworkMonitor monitor = NetworkMonitorHolder.monitor;
        AtomicInteger state = monitor.state;
        // An empty or null app key only logs a warning and leaves state at 0, so a later call with
        // a valid key can still initialize.
        if (TextUtils.isEmpty(options.getAppKey())) {
            logger.w("init network monitor failed. please check params.");
        } else if (state.compareAndSet(0, 1)) {
            monitor.context = options.getApplication().getApplicationContext();
            monitor.logger = logger;
            monitor.reporter = reporter;
            monitor.settingProvider = settingProvider;
            monitor.options = options;
            monitor.session = session;
            monitor.privacySwitchProvider = privacySwitchProvider;
            monitor.startupTime = startupTime;
            monitor.executor = executorService;
            //install urlStreamHandler
            if (Build.VERSION.SDK_INT <= 36) {
                // The flag flips before the install attempt, so a failed install is not retried in
                // this process.
                if (FlagHolder.enabled.compareAndSet(false, true)) {
                    try {
                        // URL.setURLStreamHandlerFactory can succeed once per JVM and throws an
                        // Error if a factory is already set. That Error is caught and logged, and
                        // the rest of setup continues.
                        URL.setURLStreamHandlerFactory(new StreamHandlerFactory());
                    } catch (Error e) {
                        DebugLog.d("install failed: " + e.getMessage());
                    }
                }
            }
            monitor.keyValueProvider = keyValueProvider;
            // The transform for the "network" key is set before the asynchronous rule request for
            // that same key below.
            settingProvider.setTransform(
                    "network",
                    new NetworkEventRuleTransform());
            AppLifecycleSubject.getInstance().addObserver(new NetworkLifecycleObserver(monitor));
            // The callback runs on the background executor once the rule fetch completes.
            settingProvider.getEventRuleAsync("network").onComplete(executorService, new MonitorCallback(7, monitor));
            executorService.execute(new MonitorRunnable(8, monitor));
            // State 2 is written only after every registration above; while it reads 1, setup is
            // still underway.
            state.set(2);
        }
        // Returned in every branch, so the return value does not show whether setup ran.
        return new NetworkMonitorComponent();
    }
}
