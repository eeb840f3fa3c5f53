/*
 * Base controller for page reporting; LaunchSessionController reuses it with a different event id
 * and report threshold. Each payload wraps the session's events in an "events" field.
 */
package com.aliyun.emas.apm.performance;

import android.content.Context;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;
import com.aliyun.emas.apm.session.ReportWithSession;
import com.aliyun.emas.apm.session.SessionController;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Session controller that stores and reports page events under the event id "page".
 */
public class PageSessionController extends SessionController {
    /**
     * A single Sdk instance per controller, returned by getSdk for every report.
     */
    public final Sdk sdk = new Sdk("2.7.0", "ApmPerformance");

    public PageSessionController(Context context, ApmOptions options, ApmSession apmSession, StartupTime startupTime,
                                 String storagePath, Logger logger, Reporter reporter,
                                 SettingProvider settingProvider, ExecutorService executorService) {
        super(context, options, apmSession, startupTime, storagePath, logger, reporter, settingProvider, executorService);
    }

    @Override
    public JSONObject generatePayload(ReportWithSession report) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("events", report.events);
            return payload;
        } catch (JSONException e) {
            // A JSONException produces a null payload instead of propagating.
            return null;
        }
    }

    @Override
    public String getEventId() {
        return "page";
    }

    @Override
    public Sdk getSdk() {
        return sdk;
    }

    @Override
    public void persistAppExecution(JSONObject executionPayload) {
    }
}
