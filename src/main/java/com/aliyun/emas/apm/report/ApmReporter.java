/*
 * Turns each ReportData into a JSON body with the app key, event fields, SDK, app and device info,
 * user and payload, POSTs it with 10-second connect and read timeouts, and records the outcome on
 * the same ReportData, which it returns. report runs reportSync on the executor and completes a
 * task with the result, while reportSync blocks its caller. Registered triggers live in a
 * synchronized map: lifecycle switches fire every registered trigger, and triggers added with a
 * positive delay also fire on a fixed-delay schedule on the same executor.
 */
package com.aliyun.emas.apm.report;

import android.app.Activity;

import com.aliyun.emas.apm.lifecycle.LifecycleObserver;
import com.aliyun.emas.apm.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.ReportTask;
import tasks.TaskSource;

/**
 * Uploads reports to the gateway as JSON over HTTP: to its "report" path, or to the path the
 * report names. Report triggers fire on foreground and background switches and, with a delay, on
 * every period.
 */
public class ApmReporter implements Reporter, LifecycleObserver {
    private final String gateway;
    private final String appKey;
    private final ScheduledExecutorService executor;
    private final Logger logger;
    /**
     * Each trigger with its periodic run, null for a trigger that fires on switches only.
     */
    private final Map<ReportTrigger, ScheduledFuture<?>> triggers = Collections.synchronizedMap(new HashMap<>());

    public ApmReporter(String gateway, String appKey, ScheduledExecutorService executor, Logger logger) {
        this.gateway = gateway;
        this.appKey = appKey;
        this.executor = executor;
        this.logger = logger;
    }

    @Override
    public ReportTask report(ReportData reportData) {
        TaskSource<ReportData> source = new TaskSource<>();
        executor.execute(() -> source.trySetResult(reportSync(reportData)));
        return source.getTask();
    }

    @Override
    public ReportData reportSync(ReportData reportData) {
        // A report without its own path goes to gateway + "/report"; e.g. the path "setting" posts
        // to gateway + "/setting".
        String path = reportData.getPath() != null ? reportData.getPath() : "report";
        HttpURLConnection connection = null;
        try {
            byte[] body = toJson(reportData).toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(gateway + "/" + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("appKey", appKey);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            // Only 200 counts as success; any other code, other 2xx codes included, is recorded as
            // "HTTP <code>" and no body is read.
            reportData.setSuccess(code == HttpURLConnection.HTTP_OK);
            if (code != HttpURLConnection.HTTP_OK) {
                reportData.setErrorMsg("HTTP " + code);
            } else if (reportData.getNeedResponse()) {
                reportData.setResponse(readAll(connection.getInputStream()));
            }
        } catch (IOException | JSONException e) {
            reportData.setSuccess(false);
            reportData.setErrorMsg(e.toString());
            logger.w("report " + reportData.getEventId() + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return reportData;
    }

    private JSONObject toJson(ReportData data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appKey", appKey);
        json.put("eventId", data.getEventId());
        json.put("eventTime", data.getEventTime());
        json.put("launchTime", data.getLaunchTime());
        json.put("sessionId", data.getSessionId());
        json.put("sampleRate", (double) data.getSampleRate());
        json.put("sdk", data.getSdk().toJson());
        // org.json's put with a null value removes the key, so missing app or device info leaves
        // "app" or "device" out of the body instead of writing JSON null.
        json.put("app", data.getAppInfo() != null ? data.getAppInfo().toJson() : null);
        json.put("device", data.getDeviceInfo() != null ? data.getDeviceInfo().toJson() : null);
        json.put("user", data.getUser());
        json.put("payload", data.getPayload());
        return json;
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            // Closing the stream after reading it whole as UTF-8 lets the connection be released
            // by the disconnect that follows.
            return new String(input.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    public void addReportTrigger(ReportTrigger reportTrigger) {
        addReportTrigger(reportTrigger, 0);
    }

    /**
     * Adding a trigger again replaces its period; a delay of 0 or less fires it on switches only.
     */
    @Override
    public void addReportTrigger(ReportTrigger reportTrigger, long triggerDelay) {
        // Cancelling any earlier schedule first keeps at most one periodic run per trigger; e.g.
        // adding with 60000 and then with 0 leaves the trigger firing on switches only.
        removeReportTrigger(reportTrigger);
        // The first periodic run comes one full delay after adding, and each later run starts one
        // delay after the previous run ends.
        triggers.put(reportTrigger, triggerDelay <= 0 ? null : executor.scheduleWithFixedDelay(
                () -> fire(reportTrigger, TriggerType.PERIODIC), triggerDelay, triggerDelay, TimeUnit.MILLISECONDS));
    }

    @Override
    public void removeReportTrigger(ReportTrigger reportTrigger) {
        ScheduledFuture<?> periodic = triggers.remove(reportTrigger);
        if (periodic != null) {
            // cancel(false) lets a run already in progress finish.
            periodic.cancel(false);
        }
    }

    @Override
    public void onForeground(Activity activity) {
        fireAll(TriggerType.SWITCHING_FG);
    }

    @Override
    public void onBackground(Activity activity) {
        fireAll(TriggerType.SWITCHING_BG);
    }

    private void fireAll(TriggerType type) {
        List<ReportTrigger> current;
        // Iterating a synchronized map's key set requires holding its lock; copying under the lock
        // lets triggers run without it and be added or removed meanwhile.
        synchronized (triggers) {
            current = new ArrayList<>(triggers.keySet());
        }
        for (ReportTrigger trigger : current) {
            // Each trigger is submitted as its own executor task, so a slow trigger does not hold
            // up the submission of the others.
            executor.execute(() -> fire(trigger, type));
        }
    }

    private void fire(ReportTrigger trigger, TriggerType type) {
        try {
            trigger.onReportTrigger(type);
        } catch (RuntimeException e) {
            logger.e("report trigger " + trigger.name() + " failed", e);
        }
    }
}
