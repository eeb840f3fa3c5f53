/*
 * Connects a setting provider to a lag monitor controller. The constructor creates the controller
 * and at once registers it with the provider, so the lag rule is requested as soon as the
 * component exists. Later handler changes are passed to that same controller. The registrar
 * obtains instances through the nested factory's create method.
 */
package com.aliyun.emas.apm.crash.lag;

import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagComponent;
import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagHandler;
import com.aliyun.emas.apm.settings.SettingProvider;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CrashAnalysisLagComponentImpl implements CrashAnalysisLagComponent {
    public final SettingProvider settingProvider;
    public final LagMonitorController monitor;
    public static final ComponentImplFactory companion = new ComponentImplFactory(null);

    public CrashAnalysisLagComponentImpl(SettingProvider settingProvider) {
        this.settingProvider = settingProvider;
        this.monitor = new LagMonitorController();
        // Registration happens in the constructor, so the rule request is already pending before
        // any handler is set; a handler set later still reaches the observer through the
        // controller.
        this.startMonitoring();
    }

    public final void startMonitoring() {
        this.monitor.registerSettings(this.settingProvider);
    }

    @Override
    public void setLagHandler(CrashAnalysisLagHandler handler) {
        this.monitor.updateLagHandler(handler);
    }

    public CrashAnalysisLagComponentImpl(SettingProvider settingProvider, DefaultConstructorMarker marker) {
        this(settingProvider);
    }

    public static final class ComponentImplFactory {
        public final CrashAnalysisLagComponentImpl create(SettingProvider settingProvider) {
            return new CrashAnalysisLagComponentImpl(settingProvider, null);
        }

        public ComponentImplFactory() {
        }

        public ComponentImplFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
