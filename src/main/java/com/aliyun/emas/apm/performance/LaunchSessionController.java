package com.aliyun.emas.apm.performance;

import android.content.Context;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.concurrent.ExecutorService;

/**
 * Session controller that stores and reports launch events under the event id "startup"; the
 * payload has the page events' form.
 */
public class LaunchSessionController extends PageSessionController {

    /**
     * Storage and reporting are the same as for page events; only the event id and the report
     * threshold differ.
     */
    public LaunchSessionController(Context context, ApmOptions options, ApmSession apmSession, StartupTime startupTime,
                                   String storagePath, Logger logger, Reporter reporter,
                                   SettingProvider settingProvider, ExecutorService executorService) {
        super(context, options, apmSession, startupTime, storagePath, logger, reporter, settingProvider, executorService);
    }

    @Override
    public String getEventId() {
        // PageSession passes this same id to persistEvent when it stores a launch.
        return "startup";
    }

    /**
     * A launch happens once per process start or return to the app, so each one is reported at once.
     */
    @Override
    public int getReportThreshold() {
        return 1;
    }
}
