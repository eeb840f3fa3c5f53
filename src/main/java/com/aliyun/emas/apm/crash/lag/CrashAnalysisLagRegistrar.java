/*
 * Declares the lag feature to the component framework under the name ApmCrashAnalysisLag as two
 * entries: a CrashAnalysisLagComponent that requires a SettingProvider, and a library version
 * entry. The framework resolves the SettingProvider from the container and hands it to the factory
 * method.
 */
package com.aliyun.emas.apm.crash.lag;

import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.Dependency;
import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagComponent;
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CrashAnalysisLagRegistrar implements ComponentRegistrar {

    public static final LagRegistrarCompanion companion = new LagRegistrarCompanion(null);

    /**
     * Used as the component factory; it relies on the required SettingProvider dependency declared
     * in getComponents being present in the container.
     */
    public static final CrashAnalysisLagComponent createComponent(ComponentContainer container) {
        return CrashAnalysisLagComponentImpl.companion.create(container.get(SettingProvider.class));
    }

    @Override
    public List<Component<? extends Object>> getComponents() {
        return Arrays.asList(Component.builder(CrashAnalysisLagComponent.class).name("ApmCrashAnalysisLag").add(Dependency.required(SettingProvider.class)).factory(CrashAnalysisLagRegistrar::createComponent).build(), LibraryVersionComponent.create("ApmCrashAnalysisLag", "1.1.0"));
    }

    public static final class LagRegistrarCompanion {
        public LagRegistrarCompanion() {
        }

        public LagRegistrarCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
