/*
 * Coordinates how events are stored in session directories and how finished sessions are sent as
 * reports. Construction opens a new session directory and queues a background pass that rolls up
 * and sends earlier sessions. Each persisted event is written on the executor under one lock into
 * the latest session. When the user changes or the event threshold is reached, finished sessions
 * are rolled into report files, a new session may be opened, and pending reports go to the
 * Reporter. A report file is deleted only after a successful delivery, and reportingPaths keeps
 * one file from being sent twice at the same time.
 */
package com.aliyun.emas.apm.session;

import tasks.CompleteListenerEntry;
import tasks.ReportTask;
import tasks.ReportTaskImpl;
import tasks.TaskCompleteListener;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.CustomKeyValueStore;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.SessionStore;
import com.aliyun.emas.apm.UserInfo;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.ReportData;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.util.ProductSessionId;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SessionController {
    /**
     * Session directories and report files whose last-modified time is more than seven days old
     * are deleted without being sent.
     */
    private static final long REPORT_MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(7);
    /**
     * Every executor task that writes, rolls up or sends holds this lock, so they never interleave
     * even if the executor runs several threads.
     */
    private final Object lock = new Object();
    private final Logger logger;
    private final Reporter reporter;
    private final ExecutorService executor;
    protected final SettingProvider mSettingProvider;
    private final SessionStore sessionStore;
    private final ReportStore reportStore;
    /**
     * Absolute paths of report files with a send in flight. A path is added before sending and
     * removed when the task completes, whatever its outcome.
     */
    private final Set<String> reportingPaths = Collections.synchronizedSet(new HashSet<>());
    /**
     * Last user seen by persistEvent, compared with UserInfo to detect a user change.
     */
    private String userId;
    private String userNick;

    public SessionController(@NonNull Context context,
                             @NonNull ApmOptions apmOptions,
                             @NonNull ApmSession session,
                             @NonNull StartupTime startupTime,
                             @NonNull String storagePath,
                             @NonNull Logger logger,
                             @NonNull Reporter reporter,
                             @NonNull SettingProvider provider,
                             @NonNull ExecutorService executorService) {
        this.reporter = reporter;
        this.executor = executorService;
        this.mSettingProvider = provider;
        this.logger = logger;
        this.sessionStore = new SessionStore(context, storagePath);
        this.reportStore = new ReportStore(context, apmOptions, sessionStore, session, startupTime, logger, this);
        UserInfo userInfo = UserInfo.INSTANCE;
        this.userId = userInfo.getUserId();
        this.userNick = userInfo.getUserNick();
        // The new directory exists before the background pass runs. That pass excludes the
        // lexically greatest session id, so that session stays open for writing.
        this.updateSessionId();
        executorService.execute(this::reportPreviousSessions);
    }

    public void closeSession() {
        executor.execute(this::rotateAndReportSessions);
    }

    /**
     * Global key/values are attached and serialized on the caller's thread. A serialization
     * failure is logged at debug level and the event is dropped.
     */
    public void persistEvent(Event event, double sampleRate) {
        event.setGlobalAttributes(CustomKeyValueStore.getInstance().getCachedCustomKeyValues());
        try {
            persistEvent(event.getName(), event.toJson(), sampleRate);
        } catch (JSONException error) {
            logger.d("persist " + event.getName() + " event failed", error);
        }
    }

    /**
     * Before writing, a user change rolls up finished sessions and sends reports. A new session is
     * opened only if the active one already had events; an empty one is reused. The event and,
     * once per session, the app execution then go to the latest session. Reaching the threshold
     * triggers the same rollup.
     */
    public void persistEvent(final String name, final JSONObject payload, final double sampleRate) {
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            UserInfo userInfo = UserInfo.INSTANCE;
                            String currentUserId = userInfo.getUserId();
                            String currentUserNick = userInfo.getUserNick();
                            if (isUserChanged(currentUserId, currentUserNick)) {
                                if (cleanupStaleSessions(false)) {
                                    updateSessionId();
                                }
                                reportPendingSessions();
                            }
                            logger.d("persist " + name + ":" + payload);
                            boolean thresholdReached =
                                    reportStore.writeEvent(name, findLatestSessionId(), payload);
                            // The stored user is updated before writeAppExecution, so the
                            // execution records the user current at this event.
                            userId = currentUserId;
                            userNick = currentUserNick;
                            reportStore.writeAppExecution(name, findLatestSessionId(), userId, userNick, sampleRate);
                            if (thresholdReached) {
                                if (cleanupStaleSessions(false)) {
                                    updateSessionId();
                                }
                                reportPendingSessions();
                            }
                        }
                    }
                }
        );
    }

    private void rotateAndReportSessions() {
        synchronized (lock) {
            if (cleanupStaleSessions(false)) {
                updateSessionId();
            }
            reportPendingSessions();
        }
    }

    /**
     * Passing true excludes the latest session from rollup, and the return value is ignored, so no
     * new session is opened here.
     */
    private void reportPreviousSessions() {
        synchronized (lock) {
            cleanupStaleSessions(true);
            reportPendingSessions();
        }
    }

    private boolean isUserChanged(@Nullable String newUserId, @Nullable String newUserNick) {
        return !TextUtils.equals(userId, newUserId) || !TextUtils.equals(userNick, newUserNick);
    }

    /**
     * The current session is the greatest id in string order, or null when no session directory
     * exists.
     */
    @Nullable
    private String findLatestSessionId() {
        SortedSet<String> ids = getSortedSessionIds();
        return !ids.isEmpty() ? ids.first() : null;
    }

    /**
     * Only creates the directory; whether it becomes current depends on findLatestSessionId
     * ordering the ids.
     */
    private void updateSessionId() {
        String nextSession = new ProductSessionId().getSessionId();
        sessionStore.getOrCreateSessionDir(nextSession);
    }

    private SortedSet<String> getSortedSessionIds() {
        return new TreeSet<>(sessionStore.listSessionIds()).descendingSet();
    }

    // Rolls finished sessions up into reports; returns true when the active session was rolled up as well.
    private boolean cleanupStaleSessions(boolean removeCurrent) {
        SortedSet<String> sessions = getSortedSessionIds();
        String activeSession = findLatestSessionId();
        if (removeCurrent && activeSession != null) {
            sessions.remove(activeSession);
        }
        boolean skippedActive = false;
        for (String sessionId : sessions) {
            if (isEmptyCurrentSession(activeSession, sessionId)) {
                skippedActive = true;
                continue;
            }
            File sessionFile = sessionStore.getOrCreateSessionDir(sessionId);
            // A last-modified value of 0 (time unknown) is never treated as expired.
            long age = sessionFile.lastModified();
            if (age > 0 && System.currentTimeMillis() - age > REPORT_MAX_AGE_MILLIS) {
                sessionStore.deleteSession(sessionId);
                continue;
            }
            reportStore.synthesizeReport(sessionId);
            // The directory is deleted even when synthesizeReport wrote no report, for example
            // without app execution data, so those events are gone.
            sessionStore.deleteSession(sessionId);
        }
        return !removeCurrent && !skippedActive;
    }

    /**
     * True only for the active session when it has no event files; such a session is kept for
     * further writes.
     */
    private boolean isEmptyCurrentSession(@Nullable String activeSessionId, @NonNull String sessionId) {
        return activeSessionId != null
                && activeSessionId.equals(sessionId)
                && !reportStore.hasEventsFor(sessionId);
    }

    /**
     * Skips report files that are missing, for which generatePayload returns null, that are
     * expired (deleted here), or that are already in flight. Each send gets a new event id and the
     * current time. The cast requires the Reporter to return a ReportTaskImpl.
     */
    private void reportPendingSessions() {
        if (!reportStore.hasSessions()) {
            return;
        }
        List<ReportWithSession> reports = reportStore.loadReports();
        for (final ReportWithSession payload : reports) {
            if (payload.reportFile == null) {
                continue;
            }
            if (!payload.reportFile.exists()) {
                continue;
            }
            JSONObject json = generatePayload(payload);
            if (json == null) {
                continue;
            }
            long age = payload.reportFile.lastModified();
            if (age > 0 && System.currentTimeMillis() - age > REPORT_MAX_AGE_MILLIS) {
                payload.reportFile.delete();
                continue;
            }
            String reportKey = payload.reportFile.getAbsolutePath();
            // Set.add returns false when the path is already being sent.
            if (!reportingPaths.add(reportKey)) {
                continue;
            }
            ReportData reportData = new ReportData(
                    getEventId(),
                    System.currentTimeMillis(),
                    payload.start,
                    json,
                    payload.sdk,
                    payload.appInfo,
                    (float) payload.sampleRate,
                    payload.launchSession,
                    payload.reportFile,
                    payload.deviceInfo,
                    null,
                    false,
                    payload.user
            );
            ReportTask reportTask = reporter.report(reportData);
            TaskCompleteListener callback = task -> onReportFinished(reportKey, task);
            ReportTaskImpl reportTaskImpl = (ReportTaskImpl) reportTask;
            reportTaskImpl.listenerQueue.enqueue(new CompleteListenerEntry(executor, callback));
            // Dispatches at once if the task had already finished before the listener was queued,
            // so the callback is not missed.
            reportTaskImpl.dispatchIfComplete();
        }
    }

    /**
     * The file is deleted only when the task succeeded, has a ReportData result and that result
     * reports success; otherwise it stays for a later pass. The path is always released.
     */
    private void onReportFinished(String reportKey, ReportTask reportTask) {
        if (reportTask.isSuccessful() && reportTask.getResult() != null
                && ((ReportData) reportTask.getResult()).getSuccess()) {
            File file = ((ReportData) reportTask.getResult()).getFile();
            if (file != null) {
                file.delete();
            }
        }
        reportingPaths.remove(reportKey);
    }

    public abstract JSONObject generatePayload(ReportWithSession session);

    /**
     * Number of event files in a session at which writeEvent reports true; 8 unless a subclass
     * overrides it.
     */
    public int getReportThreshold() {
        return 8;
    }

    public abstract String getEventId();

    public abstract Sdk getSdk();

    public abstract void persistAppExecution(JSONObject executionPayload);
}
