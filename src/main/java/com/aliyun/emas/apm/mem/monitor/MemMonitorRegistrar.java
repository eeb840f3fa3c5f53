/*
 * Declares MemMonitor as a component that needs the Context, ApmContext, StartupTime, Logger,
 * SettingProvider and Reporter, built by createMemMonitor. A library version entry for
 * ApmMemMonitor 1.0.0 is declared alongside it.
 */
package com.aliyun.emas.apm.mem.monitor;

import android.content.Context;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.Dependency;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the memory monitor: when ApmMemMonitorComponent is listed, it starts MemMonitor with
 * the "mem" rule.
 */
public class MemMonitorRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Arrays.asList(
                Component.builder(MemMonitor.class)
                        .name("ApmMemMonitor")
                        .add(Dependency.required(Context.class))
                        .add(Dependency.required(ApmContext.class))
                        .add(Dependency.required(StartupTime.class))
                        .add(Dependency.required(Logger.class))
                        .add(Dependency.required(SettingProvider.class))
                        .add(Dependency.required(Reporter.class))
                        .factory(this::createMemMonitor)
                        .eagerInDefaultApp()
                        .build(),
                LibraryVersionComponent.create("ApmMemMonitor", "1.0.0"));
    }

    private MemMonitor createMemMonitor(ComponentContainer container) {
        ApmContext apmContext = container.get(ApmContext.class);
        // Without ApmMemMonitorComponent in the options, the factory returns null and start is
        // never called, so no memory checks run.
        if (!apmContext.getOptions().getComponents().contains(ApmMemMonitorComponent.class)) {
            return null;
        }
        // The logger passed in is derived and tagged "Apm-MemMonitor". StartupTime's epoch millis
        // becomes the launchTime written into each dump's internal keys.
        MemMonitor.get().start(container.get(Context.class), apmContext.getOptions().getChannel(),
                container.get(StartupTime.class).getEpochMillis(), container.get(Logger.class).getLogger("MemMonitor"),
                container.get(Reporter.class), container.get(SettingProvider.class));
        // Returns the shared singleton, so the container and MemMonitor.get() hold the same
        // object.
        return MemMonitor.get();
    }
}
