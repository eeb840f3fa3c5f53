/*
 * Keeps crash sessions as folders on disk and turns them into reports that are sent. Each persist
 * call builds a JSON event, adds its type, time, attributes and the session's last breadcrumbs,
 * and writes it to its own event file. finalizeSessions joins a closed session's event files in
 * name order into one report file and deletes the folder. sendReports reads the report files on
 * the given executor, hands each to the reporter synchronously and deletes those that succeed.
 */
package com.aliyun.emas.apm.crash;

import android.app.ApplicationExitInfo;
import android.util.Base64;

import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.crash.internal.lag.GroupLagStackInfo;
import com.aliyun.emas.apm.crash.internal.lag.LagInfo;
import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;
import com.aliyun.emas.apm.report.ReportData;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.ReportTask;
import tasks.TaskSource;

/**
 * The crash sessions on disk: each open session is a folder of event files; closing it turns its
 * events into one report file, which is sent to the gateway as "crash" and deleted once accepted.
 */
class CrashReportStore {
    /**
     * Event files are recognised by this prefix alone, so the counts and reports never include
     * session.json, attributes, breadcrumbs or the native marker.
     */
    private static final String EVENT_PREFIX = "event_";
    private static final String SESSION_FILE = "session.json";
    private static final FilenameFilter EVENT_FILES = (dir, name) -> name.startsWith(EVENT_PREFIX);
    private final FileStore fileStore;
    private final DeviceMessage attributes;
    private final Reporter reporter;
    private final Sdk sdk = new Sdk("4.1.0", "crashAnalysis");
    /**
     * Separates events of one session that share a timestamp; it starts at 1 on each run, is
     * shared by all sessions of this store and never resets.
     */
    private final AtomicInteger eventCounter = new AtomicInteger();

    CrashReportStore(FileStore fileStore, DeviceMessage attributes, Reporter reporter) {
        this.fileStore = fileStore;
        this.attributes = attributes;
        this.reporter = reporter;
    }

    /**
     * Newest first.
     */
    public SortedSet<String> listSortedOpenSessionIds() {
        // Reverse natural order puts the greatest id first, e.g. ids a1 and a2 come back as a2
        // then a1; each call builds a new set.
        SortedSet<String> ids = new TreeSet<>(Collections.reverseOrder());
        ids.addAll(fileStore.listSessionIds());
        return ids;
    }

    public void onBeginSession(String sessionId, long timestamp) {
        // readSessionStart reads this value back later and falls back to 0 when the file is
        // missing or malformed.
        write(fileStore.getSessionFile(sessionId, SESSION_FILE), "{\"startTime\":" + timestamp + "}");
    }

    public void markNativeCrash(String sessionId) {
        // A marker holding the current wall-clock time; it has no event prefix, so it is neither
        // counted by shouldSendReports nor added to the report.
        write(fileStore.getSessionFile(sessionId, "native_crash"), String.valueOf(System.currentTimeMillis()));
    }

    public void persistFatalEvent(Throwable throwable, Thread thread, String sessionId, long timestamp) {
        persistThrowable("crash", throwable, thread, sessionId, timestamp);
    }

    public void persistNonFatalEvent(Throwable throwable, Thread thread, String sessionId, long timestamp) {
        persistThrowable("nonfatal", throwable, thread, sessionId, timestamp);
    }

    private void persistThrowable(String type, Throwable throwable, Thread thread, String sessionId, long timestamp) {
        StringWriter stack = new StringWriter();
        // The full stack text, with any causes, is captured before the event is built.
        throwable.printStackTrace(new PrintWriter(stack));
        try {
            persistEvent(type, sessionId, timestamp, new JSONObject().put("thread", thread.getName())
                    .put("name", throwable.getClass().getName()).put("reason", throwable.getMessage())
                    .put("stack", stack.toString()), attributes);
        } catch (JSONException e) {
            Logger.getLogger().e("Could not persist " + type + " event", e);
        }
    }

    public void persistExceptionEvent(ExceptionModel exception, String sessionId, long timestamp) {
        try {
            persistEvent("exception", sessionId, timestamp, exception.toJson(), attributes);
        } catch (JSONException e) {
            Logger.getLogger().e("Could not persist exception event", e);
        }
    }

    public void persistAnrEvent(String trace, String sessionId, long timestamp) {
        try {
            persistEvent("anr", sessionId, timestamp, new JSONObject().put("trace", trace), attributes);
        } catch (JSONException e) {
            Logger.getLogger().e("Could not persist anr event", e);
        }
    }

    /**
     * Each file of the native crash goes into the event under its key, Base64-encoded.
     */
    public void persistNativeEvent(long timestamp, String sessionId, List<NativeFile> nativeFiles,
                                   CrashAnalysisReport.ApplicationExitInfo exitInfo, DeviceMessage sessionAttributes) {
        try {
            JSONObject files = new JSONObject();
            for (NativeFile nativeFile : nativeFiles) {
                // Entries with no file, or a path that is not a regular file, are skipped; a
                // failure reading any file drops the whole native event.
                if (nativeFile.getFile() != null && nativeFile.getFile().isFile()) {
                    // NO_WRAP keeps each Base64 value free of line breaks.
                    files.put(nativeFile.getKey(), Base64.encodeToString(
                            Files.readAllBytes(nativeFile.getFile().toPath()), Base64.NO_WRAP));
                }
            }
            JSONObject event = new JSONObject().put("files", files);
            if (exitInfo != null) {
                event.put("exitReason", exitInfo.getReason());
            }
            // Uses the attributes passed in, such as those saved with the crashed session, not
            // this store's current ones.
            persistEvent("native", sessionId, timestamp, event, sessionAttributes);
        } catch (IOException | JSONException e) {
            Logger.getLogger().e("Could not persist native event", e);
        }
    }

    /**
     * ANRs that the platform recorded since the session began, with their traces.
     */
    public void writeApplicationExitInfoEvent(String sessionId, List<ApplicationExitInfo> exitInfos,
                                              SessionRecorder recorder, DeviceMessage sessionAttributes) {
        // 0 when the session has no start file, in which case no exit info is skipped.
        long startTime = readSessionStart(sessionId);
        for (ApplicationExitInfo exitInfo : exitInfos) {
            // Exits from before the session began belong to earlier sessions.
            if (exitInfo.getTimestamp() < startTime) {
                continue;
            }
            try (InputStream trace = exitInfo.getTraceInputStream()) {
                // When the platform gives no trace stream, the exit's description is stored as the
                // trace.
                String text = trace == null ? exitInfo.getDescription() : new String(trace.readAllBytes(), StandardCharsets.UTF_8);
                // Each ANR event is timed by the exit itself, not by the current time.
                persistEvent("anr", sessionId, exitInfo.getTimestamp(), new JSONObject().put("trace", text), sessionAttributes);
            } catch (IOException | JSONException e) {
                Logger.getLogger().e("Could not persist exit info of session " + sessionId, e);
            }
        }
    }

    /**
     * Builds and decorates a lag event and returns it without writing it to disk; returns null
     * when building the JSON fails.
     */
    public JSONObject buildLagEvent(LagInfo lag, String sessionId, long timestamp) {
        try {
            JSONArray stacks = new JSONArray();
            for (GroupLagStackInfo stack : lag.getStacks()) {
                stacks.put(stack.toJson());
            }
            return decorate(new JSONObject().put("cost", lag.getCost()).put("threadCost", lag.getThreadCost())
                    .put("threshold", lag.getThreshold()).put("endTime", lag.getEndTime())
                    .put("stacks", stacks), "lag", sessionId, timestamp, attributes);
        } catch (JSONException e) {
            Logger.getLogger().e("Could not build lag event", e);
            return null;
        }
    }

    private JSONObject decorate(JSONObject event, String type, String sessionId, long timestamp,
                                DeviceMessage eventAttributes) throws JSONException {
        // Breadcrumbs come from the event's own session folder, so each event holds that session's
        // latest entries as of the moment it is built.
        return event.put("type", type).put("time", timestamp).put("attributes", eventAttributes.toJson())
                .put("breadcrumbs", new SessionRecorder(fileStore, sessionId).readLog());
    }

    private void persistEvent(String type, String sessionId, long timestamp, JSONObject event,
                              DeviceMessage eventAttributes) throws JSONException {
        decorate(event, type, sessionId, timestamp, eventAttributes);
        // Zero-padding makes name order equal time order, then write order: timestamp 1234 with
        // counter 7 gives event_0000000001234_000007, which sorts before
        // event_0000000001234_000008 and event_0000000001235_000001.
        write(fileStore.getSessionFile(sessionId, String.format(Locale.US, "%s%013d_%06d", EVENT_PREFIX, timestamp,
                        eventCounter.incrementAndGet())),
                event.toString());
    }

    public boolean shouldSendReports(String sessionId, int threshold) {
        // With threshold 1 any event qualifies; with 3 the session needs at least three event
        // files.
        return fileStore.listSessionFiles(sessionId, EVENT_FILES).size() >= threshold;
    }

    /**
     * Every open session but keepSessionId becomes a report file when it holds events, and is
     * deleted.
     */
    public void finalizeSessions(long timestamp, long maxAge, String keepSessionId) {
        for (String sessionId : fileStore.listSessionIds()) {
            // A null keepSessionId matches no id, so every session is closed.
            if (sessionId.equals(keepSessionId)) {
                continue;
            }
            List<File> eventFiles = fileStore.listSessionFiles(sessionId, EVENT_FILES);
            // Event file names sort by time, then by the order they were written.
            eventFiles.sort(Comparator.comparing(File::getName));
            // A session without events writes no report but is still deleted below.
            if (!eventFiles.isEmpty()) {
                try {
                    JSONArray events = new JSONArray();
                    for (File eventFile : eventFiles) {
                        // If any event file fails to read or parse, no report is written for that
                        // session, and its folder is still deleted.
                        events.put(new JSONObject(read(eventFile)));
                    }
                    // The report spans from the saved start time, or 0 without one, to the
                    // timestamp given to this call.
                    write(fileStore.getReportFile(sessionId), new JSONObject().put("sessionId", sessionId)
                            .put("startTime", readSessionStart(sessionId)).put("endTime", timestamp)
                            .put("events", events).toString());
                } catch (IOException | JSONException e) {
                    Logger.getLogger().e("Could not finalize session " + sessionId, e);
                }
            }
            fileStore.deleteSession(sessionId);
        }
    }

    public boolean hasReportsToSend() {
        // True when any report file exists, whatever session it belongs to.
        return !fileStore.listReportFiles().isEmpty();
    }

    public ReportTask<Void> sendCachedReports(Executor executor) {
        return sendReports(executor, null);
    }

    /**
     * Sends the report of the given session, or every report when it is null.
     */
    public ReportTask<Void> sendReports(Executor executor, String sessionId) {
        TaskSource<Void> source = new TaskSource<>();
        // All reading and sending happen on the executor; the returned task completes with null
        // once every report file was tried, and it is never failed.
        executor.execute(() -> {
            for (File reportFile : fileStore.listReportFiles()) {
                // With a session id, only the report file whose name equals that id is sent.
                if (sessionId != null && !sessionId.equals(reportFile.getName())) {
                    continue;
                }
                try {
                    JSONObject payload = new JSONObject(read(reportFile));
                    // reportSync blocks the executor thread until the reporter answers; the
                    // report's end time becomes the data's time and the file name is passed with
                    // it.
                    ReportData data = reporter.reportSync(new ReportData("crash", payload.getLong("endTime"), null,
                            payload, sdk, null, 1f, reportFile.getName(), null, null, null, false, null));
                    // A failed send keeps the file for a later call.
                    if (data.getSuccess()) {
                        reportFile.delete();
                    }
                } catch (IOException | JSONException e) {
                    Logger.getLogger().e("Could not send report " + reportFile.getName(), e);
                    // A file that cannot be read or parsed is deleted instead of being kept for
                    // another try.
                    reportFile.delete();
                }
            }
            source.trySetResult(null);
        });
        return source.getTask();
    }

    private long readSessionStart(String sessionId) {
        try {
            return new JSONObject(read(fileStore.getSessionFile(sessionId, SESSION_FILE))).getLong("startTime");
        } catch (IOException | JSONException e) {
            return 0;
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Each write replaces the whole file; a failure is only logged, so callers go on without
     * knowing.
     */
    private static void write(File file, String content) {
        try {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.getLogger().e("Could not write " + file, e);
        }
    }
}
