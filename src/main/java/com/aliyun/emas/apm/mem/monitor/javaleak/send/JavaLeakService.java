/*
 * Uploads saved Java leak reports in the background. The companion's start puts a session id and a
 * send-old flag into an Intent and enqueues it. onHandleWork later lists the leak report
 * directory, parses each regular file as a JSON report and hands it to the memory monitor's
 * Reporter. A file is deleted only after a successful upload, or at once when its JSON cannot be
 * read. If the monitor has no Reporter, the work item ends without touching any file.
 */
package com.aliyun.emas.apm.mem.monitor.javaleak.send;

import files.FileUtils;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.aliyun.emas.apm.mem.monitor.MemFileStore;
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

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import tasks.ReportTask;
import tasks.TaskEvent;

public final class JavaLeakService extends JobIntentService {

    public static final Companion Companion = new Companion(null);

    /**
     * Completion listener body. The file is removed only when the result reports success, so
     * failed uploads stay on disk for a later run; a null file is skipped.
     */
    private static final Unit deleteReportFile(ReportTask task) {
        Intrinsics.checkNotNullParameter(task, "it");
        if (((ReportData) task.getResult()).getSuccess()) {
            File file = ((ReportData) task.getResult()).getFile();
            if (file != null) {
                file.delete();
            }
        }
        return Unit.INSTANCE;
    }

    /**
     * Public bridge passed as the method reference to addListener below.
     */
    public static Unit onReportComplete(ReportTask task) {
        return deleteReportFile(task);
    }

    @Override
    public void onHandleWork(Intent intent) {
        File file;
        Intrinsics.checkNotNullParameter(intent, "intent");
        // With no Reporter nothing is read or deleted, so pending files stay for a later job.
        Reporter reporter = com.aliyun.emas.apm.mem.monitor.MemMonitor.getInstance().getReporter();
        if (reporter != null) {
            File reportDir = new MemFileStore(getApplicationContext()).getJavaLeakReportDir();
            Intrinsics.checkNotNullExpressionValue(reportDir, "fileStore.javaLeakReportDir");
            boolean sendOld = intent.getBooleanExtra("extra_send_old", false);
            String sessionId = intent.getStringExtra("extra_sessionId");
            // listFiles returns null when the directory is missing or unreadable. pendingFiles
            // then stays null and the send loop is skipped.
            File[] files = reportDir.listFiles();
            List<File> pendingFiles = null;
            if (files != null) {
                // Subdirectories are dropped; only plain files count as reports.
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
                        Intrinsics.checkNotNullExpressionValue(reportFile, "it");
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
                        Intrinsics.checkNotNullExpressionValue(file, "file");
                        String content = FileUtils.readText(file);
                        JSONObject json = new JSONObject(content);
                        JSONObject payload = json.getJSONObject("payload");
                        long eventTime = json.getLong("eventTime");
                        double sampleRate = json.getDouble("sampleRate");
                        JSONObject sdkJson = json.getJSONObject("sdk");
                        JSONObject appJson = json.getJSONObject("app");
                        // A report without launchTime reuses eventTime. For example, eventTime
                        // 1000 with no launchTime key gives launchTime 1000.
                        Long launchTime = json.has("launchTime") ? Long.valueOf(json.optLong("launchTime")) : Long.valueOf(eventTime);
                        // The event id and session id come from the file through FileUtils, not
                        // from the JSON body.
                        String eventId = FileUtils.getEventId(file);
                        Intrinsics.checkNotNullExpressionValue(payload, "payload");
                        Sdk.Companion companion = Sdk.Companion;
                        Intrinsics.checkNotNullExpressionValue(sdkJson, "sdkJson");
                        Sdk sdk = companion.fromJson(sdkJson);
                        AppInfo.Companion appCompanion = AppInfo.Companion;
                        Intrinsics.checkNotNullExpressionValue(appJson, "appJson");
                        // The File travels inside ReportData so the completion listener can delete
                        // it. The double sample rate is narrowed to float.
                        reporter.report(new ReportData(eventId, eventTime, launchTime, payload, sdk, appCompanion.fromJson(appJson), (float) sampleRate, FileUtils.getSessionId(file), file, null, null, false, null)).addListener(TaskEvent.COMPLETED, JavaLeakService::onReportComplete);
                    } catch (JSONException e) {
                        // A missing key or malformed JSON deletes the file outright rather than
                        // leaving it for a retry.
                        file.delete();
                    }
                }
            }
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * Default-argument entry. Bit 2 of mask substitutes an empty sessionId and bit 4
         * substitutes sendOld false; obj is ignored. For example, mask 6 becomes start(context,
         * "", false).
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
         * sessionId must be non-null. JobIntentService requires one job id for every enqueue of
         * the same service class, so the id is a fixed constant.
         */
        public final void start(Context context, String sessionId, boolean sendOld) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(sessionId, "sessionId");
            Intent intent = new Intent(context, (Class<?>) JavaLeakService.class);
            intent.putExtra("extra_sessionId", sessionId);
            intent.putExtra("extra_send_old", sendOld);
            JobIntentService.enqueueWork(context, (Class<?>) JavaLeakService.class, 6191610, intent);
        }
    }
}
