/*
 * Network-specific SessionController: it names its event id "network", identifies its reports with
 * a fixed Sdk descriptor, wraps stored events under an "events" key, and takes the event-count
 * threshold from the current rule. NetworkMonitor creates it lazily and passes it every dependency
 * the base class needs.
 */
package app.network;

import android.app.Application;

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

public final class NetworkSessionController extends SessionController {
    /**
     * The same descriptor object is returned on every getSdk call.
     */
    public final Sdk sdk = new Sdk("1.1.0", "ApmNetworkMonitor");

    public NetworkSessionController(Application application, ApmOptions options, ApmSession session,
                             StartupTime startupTime, Logger logger, Reporter reporter,
                             SettingProvider settingProvider, ExecutorService executorService) {
        // ".network.monitor" is handed to the base class as given, together with the shared
        // dependencies.
        super(application, options, session, startupTime, ".network.monitor", logger, reporter, settingProvider, executorService);
    }

    @Override
    public void persistAppExecution(JSONObject executionInfo) {
    }

    @Override
    public String getEventId() {
        return "network";
    }

    @Override
    public Sdk getSdk() {
        return sdk;
    }

    @Override
    public JSONObject generatePayload(ReportWithSession event) {
        try {
            JSONObject result = new JSONObject();
            // The payload holds only the session's events; a JSONException gives a null payload
            // instead of an exception.
            result.put("events", event.events);
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public int getReportThreshold() {
        // Read on each call, so a new maxEventCount applies without rebuilding the controller.
        EventRule eventRule = mSettingProvider.getEventRuleSync("network");
        if (eventRule instanceof NetworkEventRule)
            return ((NetworkEventRule) eventRule).maxEventCount;

        // Falls back to 20 when there is no network rule, the same default as maxEventCount. A
        // rule parsed from a null JSON object has 0.
        return 20;
    }
}
