/*
 * Declares the custom event component to the component framework. It lists the required services,
 * including the executor bound with the Background qualifier, and uses createEvent as the factory.
 * eagerInDefaultApp asks for the component to be built eagerly in the default app. It also
 * registers a library version entry. createEvent builds nothing and returns null unless the
 * options list ApmCustomEventComponent, and in that case ApmCustomEvent.addEvent keeps queueing
 * into its capped buffer.
 */
package com.aliyun.emas.apm.custom.event;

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

public class ApmCustomEventRegistrar implements ComponentRegistrar {

    /**
     * Selects the ExecutorService registered under the Background annotation rather than any other
     * executor binding.
     */
    public final Qualified<ExecutorService> executorQualifier = Qualified.qualified(Background.class,
            ExecutorService.class);

    @Override
    public List<Component<?>> getComponents() {
        return Arrays.asList(
                Component.builder(ApmCustomEvent.class)
                        .name("ApmCustomEvent")
                        .add(Dependency.required(ApmContext.class))
                        .add(Dependency.required(ApmSession.class))
                        .add(Dependency.required(SettingProvider.class))
                        .add(Dependency.required(Reporter.class))
                        .add(Dependency.required(Logger.class))
                        .add(Dependency.required(ApmOptions.class))
                        .add(Dependency.required(StartupTime.class))
                        .add(Dependency.required(executorQualifier))
                        .factory(this::createEvent)
                        .eagerInDefaultApp()
                        .build(),
                LibraryVersionComponent.create("ApmCustomEvent", "1.0.0"));
    }

    /**
     * Reads the options from the context first so that, when the component is not enabled, no
     * other dependency is fetched and no controller is built.
     */
    public final ApmCustomEvent createEvent(ComponentContainer container) {
        ApmContext context = container.get(ApmContext.class);
        if (!context.getOptions().getComponents().contains(ApmCustomEventComponent.class)) {
            return null;
        }
        Logger logger = container.get(Logger.class).getLogger("CustomEvent");
        // The elapsed time covers controller construction and the flush of queued events in init,
        // all on the calling thread.
        long start = System.currentTimeMillis();
        ApmCustomEvent apmCustomEvent = ApmCustomEvent.init(context, container.get(ApmSession.class),
                container.get(SettingProvider.class), container.get(Reporter.class),
                container.get(ApmOptions.class), container.get(StartupTime.class),
                (ExecutorService) container.get(executorQualifier), logger);
        logger.i("Initializing CustomEvent"
                + " blocked main for "
                + (System.currentTimeMillis() - start) + " ms");
        return apmCustomEvent;
    }
}
