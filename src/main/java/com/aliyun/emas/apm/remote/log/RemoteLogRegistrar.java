/*
 * Declares two components: a LogManager built by createRemoteLog once Context, ApmContext,
 * SettingProvider and Reporter are available, created eagerly in the default app, and a library
 * version entry. The factory yields null and starts nothing unless the app's options list
 * ApmRemoteLogComponent. Otherwise it registers the "tlog" rule parser, initializes the LogManager
 * singleton with a message sender over the reporter, starts the controller, and returns that same
 * singleton.
 */
package com.aliyun.emas.apm.remote.log;

import android.content.Context;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRegistrar;
import com.aliyun.emas.apm.components.Dependency;
import com.aliyun.emas.apm.platforminfo.LibraryVersionComponent;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.Arrays;
import java.util.List;

/**
 * Registers the remote log: when ApmRemoteLogComponent is listed, it opens the log files, and
 * starts the controller with the "tlog" rule.
 */
public class RemoteLogRegistrar implements ComponentRegistrar {
    @Override
    public List<Component<?>> getComponents() {
        return Arrays.asList(
                Component.builder(LogManager.class)
                        .name("ApmRemoteLog")
                        .add(Dependency.required(Context.class))
                        .add(Dependency.required(ApmContext.class))
                        .add(Dependency.required(SettingProvider.class))
                        .add(Dependency.required(Reporter.class))
                        .factory(this::createRemoteLog)
                        .eagerInDefaultApp()
                        .build(),
                LibraryVersionComponent.create("ApmRemoteLog", "1.0.0"));
    }

    private LogManager createRemoteLog(ComponentContainer container) {
        if (!container.get(ApmContext.class).getOptions().getComponents().contains(ApmRemoteLogComponent.class)) {
            return null;
        }
        SettingProvider settingProvider = container.get(SettingProvider.class);
        Reporter reporter = container.get(Reporter.class);
        // The transform is set before the controller starts, so any "tlog" rule the controller
        // reads is parsed by EventRuleParser rather than built as a plain EventRule.
        settingProvider.setTransform("tlog", new EventRuleParser());
        LogManager.getInstance().init(container.get(Context.class), new MessageSender(reporter));
        RemoteLogController.getInstance().start(reporter, settingProvider);
        return LogManager.getInstance();
    }
}
