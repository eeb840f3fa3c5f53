package com.aliyun.emas.apm.mem.monitor.javaleak.send;

import files.FileUtils;

import checks.Checks;
import checks.ConstructorMarker;

import callbacks.EventCallback;

import android.content.Context;
import android.content.Intent;

import com.aliyun.emas.apm.mem.monitor.FileStore2;
import com.aliyun.emas.apm.report.AppInfo;
import com.aliyun.emas.apm.report.ReportData;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import results.Done;

import tasks.ReportTask;
import tasks.ReportTaskImpl;
import tasks.TaskEvent;

import work.WorkService;

/**
 * Work service that uploads stored Java leak reports, one report call per regular file in the leak
 * report directory.
 */
public final class JavaLeakService extends WorkService {

    public static final Companion Companion = new Companion(null);

    /**
     * Completion listener body: the file is deleted only when the report succeeded, so a failed
     * upload stays on disk and is sent again by a later run.
     */
    private static final Done deleteReportFile(ReportTask task) {
        Checks.checkParameter(task, "it");
        if (((ReportData) task.getData()).getSuccess()) {
            File file = ((ReportData) task.getData()).getFile();
            if (file != null) {
                file.delete();
            }
        }
        return Done.INSTANCE;
    }

    public static Done onReportComplete(ReportTask task) {
        return deleteReportFile(task);
    }

    @Override
    public void onHandleWork(Intent intent) {
        File file;
        Checks.checkParameter(intent, "intent");
        // With no reporter nothing is read or deleted, and every file stays for a later run.
        Reporter reporter = com.aliyun.emas.apm.mem.monitor.MemMonitor.getInstance().getReporter();
        if (reporter != null) {
            File reportDir = new FileStore2(getApplicationContext()).getJavaLeakReportDir();
            Checks.checkExpression(reportDir, "fileStore.javaLeakReportDir");
            boolean sendOld = intent.getBooleanExtra("extra_send_old", false);
            String sessionId = intent.getStringExtra("extra_sessionId");
            // listFiles returns null when the directory is missing or cannot be read; then nothing
            // is sent.
            File[] files = reportDir.listFiles();
            List<File> pendingFiles = null;
            if (files != null) {
                ArrayList<File> regularFiles = new ArrayList<>();
                for (File child : files) {
                    if (child.isFile()) {
                        regularFiles.add(child);
                    }
                }
                ArrayList<File> filtered = new ArrayList<>();
                for (File reportFile : regularFiles) {
                    // when sending old reports, skip the ones of the given session
                    if (sendOld) {
                        Checks.checkExpression(reportFile, "it");
                        // If the intent carries no session id, equals(null) is false and no file
                        // is skipped.
                        if (FileUtils.getSessionId(reportFile).equals(sessionId)) {
                            continue;
                        }
                    }
                    filtered.add(reportFile);
                }
                pendingFiles = filtered;
            }
            if (pendingFiles != null) {
                Iterator<File> it = pendingFiles.iterator();
                while (it.hasNext()) {
                    file = it.next();
                    try {
                        Checks.checkExpression(file, "file");
                        String content = FileUtils.readText(file);
                        // Malformed JSON or a missing payload, eventTime, sampleRate, sdk or app
                        // key throws JSONException, and the file is deleted below.
                        JSONObject json = new JSONObject(content);
                        JSONObject payload = json.getJSONObject("payload");
                        long eventTime = json.getLong("eventTime");
                        double sampleRate = json.getDouble("sampleRate");
                        JSONObject sdkJson = json.getJSONObject("sdk");
                        JSONObject appJson = json.getJSONObject("app");
                        // Reports without launchTime use eventTime in its place.
                        Long launchTime = json.has("launchTime") ? Long.valueOf(json.optLong("launchTime")) : Long.valueOf(eventTime);
                        String eventId = FileUtils.getEventId(file);
                        Checks.checkExpression(payload, "payload");
                        Sdk.Companion companion = Sdk.Companion;
                        Checks.checkExpression(sdkJson, "sdkJson");
                        Sdk sdk = companion.fromJson(sdkJson);
                        AppInfo.Companion appCompanion = AppInfo.Companion;
                        Checks.checkExpression(appJson, "appJson");
                        ((ReportTaskImpl) reporter.report(new ReportData(eventId, eventTime, launchTime, payload, sdk, appCompanion.fromJson(appJson), (float) sampleRate, FileUtils.getSessionId(file), file, null, null, false, null, 7680, null))).addListener(TaskEvent.COMPLETED, new EventCallback(17));
                    } catch (JSONException e) {
                        // An unparseable report would fail in the same way on every run, so it is
                        // removed instead of being kept.
                        file.delete();
                    }
                }
            }
        }
    }

    public static final class Companion {
        public Companion(ConstructorMarker constructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Default-argument bridge: mask bit 2 replaces sessionId with an empty string, and bit 4
         * sets sendOld to false.
         */
        public static void start$default(Companion companion, Context context, String sessionId, boolean sendOld, int mask, Object obj) {
            if ((mask & 2) != 0) {
                sessionId = "";
            }
            if ((mask & 4) != 0) {
                sendOld = false;
            }
            companion.start(context, sessionId, sendOld);
        }

        /**
         * sessionId must not be null. When sendOld is true, the service skips files of this
         * session and sends the rest. When it is false, every file is sent.
         */
        public final void start(Context context, String sessionId, boolean sendOld) {
            Checks.checkParameter(context, "context");
            Checks.checkParameter(sessionId, "sessionId");
            Intent intent = new Intent(context, (Class<?>) JavaLeakService.class);
            intent.putExtra("extra_sessionId", sessionId);
            intent.putExtra("extra_send_old", sendOld);
            WorkService.enqueueWork(context, (Class<?>) JavaLeakService.class, 6191610, intent);
        }
    }
}
