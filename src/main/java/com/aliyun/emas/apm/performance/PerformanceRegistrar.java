/*
 * Declares the performance monitor component with its required services and a version entry, and
 * supplies the factory that builds it. The factory builds a monitor only when the APM options list
 * ApmPerformanceComponent, and otherwise yields null. Before building, it requests the network
 * monitor component, then logs how long construction took.
 */
package com.aliyun.emas.apm.performance;

import network.NetworkMonitorComponent;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.annotations.concurrent.Background;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.Dependency;
import com.aliyun.emas.apm.components.Qualified;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * Registers the {@link PerformanceMonitor} component.
 */
public class PerformanceRegistrar implements ComponentRegistrar {
    private final Qualified<ExecutorService> backgroundExecutor = Qualified.qualified(Background.class, ExecutorService.class);

    /**
     * Declares dependencies required by {@link PerformanceMonitor}.
     *
     * @return component list for performance module
     */
    @Override
    public List<Component<?>> getComponents() {
        return Arrays.asList(
                Component.builder(PerformanceMonitor.class)
                        .name("ApmPerformance")
                        .add(Dependency.required(ApmContext.class))
                        .add(Dependency.required(ApmSession.class))
                        .add(Dependency.required(SettingProvider.class))
                        .add(Dependency.required(Reporter.class))
                        .add(Dependency.required(Logger.class))
                        .add(Dependency.required(ApmOptions.class))
                        .add(Dependency.required(StartupTime.class))
                        .add(Dependency.required(backgroundExecutor))
                        .add(Dependency.required(NetworkMonitorComponent.class))
                        .factory(this::createPerformance)
                        .eagerInDefaultApp()
                        .build(),
                LibraryVersionComponent.create("ApmPerformance", "2.7.0"));
    }

    private PerformanceMonitor createPerformance(ComponentContainer container) {
        ApmContext apmContext = container.get(ApmContext.class);
        // Membership is checked on the options' component list. When ApmPerformanceComponent is
        // absent, the factory returns null and no controller, logger lookup or timing log is made.
        if (apmContext.getOptions().getComponents().contains(ApmPerformanceComponent.class)) {
            Logger logger = container.get(Logger.class).getLogger("Performance");
            // Start mark for the log below. For example, a start at 5000 and a finish at 5012 logs
            // 12 ms.
            long time = System.currentTimeMillis();
            // The result is discarded; the call only makes the container resolve the network
            // monitor before the performance controller is built.
            container.get(NetworkMonitorComponent.class);
            PerformanceMonitor performanceMonitor = PerformanceMonitor.create(
                    apmContext,
                    container.get(ApmSession.class),
                    container.get(SettingProvider.class),
                    container.get(Reporter.class),
                    container.get(ApmOptions.class),
                    container.get(StartupTime.class),
                    container.get(backgroundExecutor),
                    logger);
            // The measured span covers only the network monitor lookup and
            // PerformanceMonitor.create, not the dependency lookups made before the start mark.
            logger.i("Initializing Performance blocked main for " + (System.currentTimeMillis() - time) + " ms");
            return performanceMonitor;
        }
        return null;
    }
}
