/*
 * Decides, each time the reporter fires a trigger, whether the "tlog" pull should be scheduled
 * through the controller. With pulling active, it reacts only to periodic triggers, and only while
 * the app is not in the background. Otherwise it reacts only to switches to the foreground or the
 * background. Every other trigger type does nothing.
 */
package com.aliyun.emas.apm.remote.log;

import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.report.ReportTrigger;
import com.aliyun.emas.apm.report.TriggerType;

class PullReportTrigger implements ReportTrigger {
    final RemoteLogController controller;
    final boolean pullEnabled;

    public PullReportTrigger(RemoteLogController controller, boolean pullEnabled) {
        this.controller = controller;
        this.pullEnabled = pullEnabled;
    }

    @Override
    public String name() {
        return "tlog";
    }

    @Override
    public void onReportTrigger(TriggerType triggerType) {
        if (pullEnabled) {
            switch (triggerType) {
                case PERIODIC:
                    if (!AppLifecycleSubject.getInstance().isBackground()) {
                        controller.schedulePull();
                    }
                    break;
            }
        } else {
            switch (triggerType) {
                case SWITCHING_FG:
                case SWITCHING_BG:
                    controller.schedulePull();
                    break;
            }
        }
    }
}
