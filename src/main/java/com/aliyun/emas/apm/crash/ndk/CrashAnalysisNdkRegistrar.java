/*
 * Registers the native crash component with the component framework, along with a library version
 * entry. The factory takes Context and ApmContext from the container and passes three values to
 * NativeCrashAnalysis.create: the context, true, and a ptrace flag read from the app's crash
 * analysis options. The component is marked eager in the default app.
 */
package com.aliyun.emas.apm.crash.ndk;

import android.content.Context;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmProductOptions;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.Dependency;
import com.aliyun.emas.apm.crash.CrashAnalysisOptions;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeComponent;
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;

import java.util.Arrays;
import java.util.List;

public class CrashAnalysisNdkRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Arrays.asList(Component.builder(CrashAnalysisNativeComponent.class)
                        .name("ApmCrashAnalysisNdk")
                        .add(Dependency.required(Context.class))
                        .add(Dependency.required(ApmContext.class))
                        .factory(this::createNativeComponent)
                        .eagerInDefaultApp()
                        .build(),
                LibraryVersionComponent.create("ApmCrashAnalysisNdk", "1.5.0")
        );
    }

    public final CrashAnalysisNativeComponent createNativeComponent(ComponentContainer container) {
        return NativeCrashAnalysis.create(
                container.get(Context.class),
                true,
                isPtraceDisabled(container.get(ApmContext.class))
        );
    }
    /**
     * Uses the first CrashAnalysisOptions found among the product options and returns its setting.
     * If none is present, it returns false.
     */
    public static boolean isPtraceDisabled(ApmContext apmContext) {
        for (ApmProductOptions options : apmContext.getOptions().getProductOptions()) {
            if (options instanceof CrashAnalysisOptions) {
                return ((CrashAnalysisOptions)options).isPtraceDisabled();
            }
        }
        return false;
    }
}
