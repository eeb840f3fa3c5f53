/*
 * Registers the ANR component with the component framework. getComponents returns two entries: one
 * that builds CrashAnalysisAnrComponent once a Context is available, and a library-version entry
 * under the same name.
 */
package com.aliyun.emas.apm.crash.anr;

import android.content.Context;

import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.Dependency;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisAnrComponent;
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;

import java.util.Arrays;
import java.util.List;

public class CrashAnalysisAnrRegistrar implements ComponentRegistrar {


    @Override
    public List<Component<?>> getComponents() {
        return Arrays.asList(Component.builder(CrashAnalysisAnrComponent.class)
                        .name("ApmCrashAnalysisAnr")
                        .add(Dependency.required(Context.class))
                        .factory(this::createComponent)
                        .build(),
                LibraryVersionComponent.create("ApmCrashAnalysisAnr", "1.1.0"));
    }


    /**
     * Takes the Context from the container and delegates to AnrComponentImpl.create, which also
     * replaces its static instance.
     */
    public final CrashAnalysisAnrComponent createComponent(ComponentContainer container) {
        return AnrComponentImpl.create(container.get(Context.class));
    }
}
