/*
 * Adapts the shared session controller to custom events. The payload is a single "events" field,
 * no app-execution data is persisted, and the sdk identity and event id are fixed. The report
 * threshold is the rule's sampleLimit, or 8 when the rule is not a CustomEventRule.
 */
package com.aliyun.emas.apm.custom.event;

import android.content.Context;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;
import com.aliyun.emas.apm.session.ReportWithSession;
import com.aliyun.emas.apm.session.SessionController;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEventSessionController extends SessionController {

    public final Sdk sdk = new Sdk("1.0.0", "ApmCustomEvent");

    public CustomEventSessionController(Context appContext, ApmOptions options, ApmSession apmSession,
                                        StartupTime startupTime, String storeFolderName, Logger logger,
                                        Reporter reporter, SettingProvider settingProvider,
                                        ExecutorService apmExecutor) {
        super(appContext, options, apmSession, startupTime, storeFolderName, logger, reporter, settingProvider,
                apmExecutor);
    }

    @Override
    public JSONObject generatePayload(ReportWithSession report) {
        try {
            JSONObject payload = new JSONObject();
            payload.put("events", report.events);
            return payload;
        } catch (JSONException exception) {
            // A serialisation failure yields a null payload.
            return null;
        }
    }

    @Override
    public void persistAppExecution(JSONObject payload) {

    }

    @Override
    public Sdk getSdk() {
        return sdk;
    }

    @Override
    public String getEventId() {
        return "customEvent";
    }

    @Override
    public int getReportThreshold() {
        // Read synchronously each time, so a newer rule's sampleLimit applies without rebuilding
        // the controller.
        EventRule rule = mSettingProvider.getEventRuleSync("customEvent");
        if (rule instanceof CustomEventRule) {
            CustomEventRule customEventRule = (CustomEventRule) rule;
            return customEventRule.getSampleLimit();
        } else {
            return EventConstants.DEFAULT_SAMPLE_LIMIT;
        }
    }

}
