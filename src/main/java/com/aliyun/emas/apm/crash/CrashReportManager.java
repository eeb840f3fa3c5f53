/*
 * Coordinates crash capture: it opens and closes sessions through the crash report store, installs
 * the default uncaught-exception handler and a native crash callback, and receives ANR and lag
 * events through AnrLagRegistrar. Fatal exceptions, ANRs, non-fatal and custom exceptions are
 * persisted against the current session, taken as the first id in the store's sorted open set.
 * After such an event is persisted, open sessions are closed, a new one is opened, and sending
 * depends on the "crash" event rule. Most work is queued on the TaskDispatcher. isHandlingCrash,
 * built from the exception handler's state and anrInProgress, suppresses session logging and
 * exception recording while a crash is written.
 */
package com.aliyun.emas.apm.crash;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.aliyun.emas.apm.SessionStore;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisAnrComponent;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeComponent;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeHandler;
import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.crash.internal.NativeSessionFileProvider;
import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagComponent;
import com.aliyun.emas.apm.crash.internal.lag.LagInfo;
import com.aliyun.emas.apm.crash.internal.model.CrashAnalysisReport;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;
import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject;
import com.aliyun.emas.apm.report.ReportData;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.util.SampleUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

import compat.ExitInfoUtils;
import taskutils.TaskUtils;
import tasks.Continuation;
import tasks.ReportTask;
import tasks.TaskSource;

class CrashReportManager {
    /**
     * Null until install stores it; handleAnr and the exception-recording tasks read it from here.
     */
    private SettingProvider settingProvider = null;
    /**
     * Completed with FALSE by sendCachedReports when the store has nothing to send.
     */
    final TaskSource sendReportsSource;
    final TaskSource pendingReportSource;
    /**
     * Completed with null once sendCachedReports has asked the store to send cached reports under
     * an enabled rule.
     */
    final TaskSource reportsSentSource;
    final AtomicBoolean pendingFlag;
    /**
     * Timestamps of urgent custom exceptions only; isRateLimited trims it to ten and guards it
     * with the instance lock.
     */
    private final ArrayDeque<Long> recentEventTimes;
    private final Context context;
    private final TaskDispatcher taskDispatcher;
    private final CacheStore cacheStore;
    /**
     * Assigned in install; isHandlingCrash treats null as not handling.
     */
    private CrashExceptionHandler exceptionHandler;
    private final FileStore fileStore;
    private final SessionStore sessionStore;
    private final DeviceMessage attributeStore;
    private final SessionRecorder sessionRecorder;
    private final CrashAnalysisNativeComponent nativeComponent;
    private final CrashAnalysisAnrComponent anrComponent;
    private final CrashAnalysisLagComponent lagComponent;
    private final CrashReportStore crashReportStore;
    final Reporter reporter;

    public CrashReportManager(
            Context context,
            TaskDispatcher taskDispatcher,
            CacheStore cacheStore,
            FileStore fileStore,
            SessionStore sessionStore,
            DeviceMessage attributeStore,
            SessionRecorder sessionRecorder,
            CrashReportStore crashReportStore,
            CrashAnalysisNativeComponent nativeComponent,
            CrashAnalysisAnrComponent anrComponent,
            CrashAnalysisLagComponent lagComponent,
            Reporter reporter
    ) {
        this.sendReportsSource = new TaskSource();
        this.pendingReportSource = new TaskSource();
        this.reportsSentSource = new TaskSource();
        this.pendingFlag = new AtomicBoolean(false);
        this.recentEventTimes = new ArrayDeque<>();
        this.context = context;
        this.taskDispatcher = taskDispatcher;
        this.cacheStore = cacheStore;
        this.fileStore = fileStore;
        this.sessionStore = sessionStore;
        this.attributeStore = attributeStore;
        this.sessionRecorder = sessionRecorder;
        this.nativeComponent = nativeComponent;
        this.anrComponent = anrComponent;
        this.crashReportStore = crashReportStore;
        this.reporter = reporter;
        this.anrInProgress = new AtomicBoolean(false);
        this.lagComponent = lagComponent;
        this.lastAnrTime = new AtomicLong(0L);
    }

    /**
     * Runs for a session that is being closed. It collects that session's native crash files into
     * the file store's native session directory, then persists a native event using attributes
     * saved for that session, not the live ones. It bails out with a warning when there is no
     * non-empty minidump, no exit info and no non-empty tombstone, or when the target is not a
     * directory.
     */
    private void writeNativeEvent(String sessionId) {
        Logger.getLogger().v("write native event for session " + sessionId);
        NativeSessionFileProvider sessionFileProvider = this.nativeComponent.getSessionFileProvider(sessionId);
        File minidumpFile = sessionFileProvider.getMinidumpFile();
        File tombstoneInfoFile = sessionFileProvider.getTombstoneInfoFile();
        CrashAnalysisReport.ApplicationExitInfo exitInfo = sessionFileProvider.getApplicationExitInto();
        if(hasNoNativeCrashData(minidumpFile, exitInfo, tombstoneInfoFile)) {
            Logger.getLogger().w("No native core present for session " + sessionId);
        } else {
            // Chosen by getSessionTimestamp, so a minidump's file time wins over exit info and
            // tombstone.
            long eventTime = getSessionTimestamp(minidumpFile, exitInfo, tombstoneInfoFile);
            File nativeSessionDir = this.fileStore.getNativeSessionDir(sessionId);
            if(!nativeSessionDir.isDirectory()) {
                Logger.getLogger().w("Couldn't create directory to store native session files, aborting.");
            } else {
                List nativeFiles = createNativeFileList(sessionFileProvider, exitInfo);
                FileUtils.writeFiles(nativeSessionDir, nativeFiles);
                DeviceMessage attributes = DeviceMessage.loadFromSession(sessionId, this.fileStore, this.taskDispatcher);
                this.crashReportStore.persistNativeEvent(eventTime, sessionId, nativeFiles, exitInfo, attributes);
            }
        }
    }

    public void setUserIdentifier(String identifier) {
        this.attributeStore.setUserId(identifier);
    }

    public void setUserName(String name) {
        this.attributeStore.setUserName(name);
    }

    /**
     * True while the installed handler processes an exception or while an ANR is handled. Before
     * install only the ANR flag counts.
     */
    public boolean isHandlingCrash() {
        return (this.exceptionHandler != null && this.exceptionHandler.isHandlingException()) || this.anrInProgress.get();
    }

    /**
     * Correctness of the whole class depends on the store's sort order putting the current session
     * first. closeOpenSessions relies on the same order, treating index 0 as current.
     */
    private String getCurrentSessionId() {
        SortedSet openSessionIds = this.crashReportStore.listSortedOpenSessionIds();
        return !openSessionIds.isEmpty() ? (String)openSessionIds.first() : null;
    }

    /**
     * Only on API 30 and above, where ActivityManager offers historical process exit reasons. The
     * reasons are written into sessionId's own event together with a recorder and attributes bound
     * to that session. An empty list only logs.
     */
    private void writeAnrExitInfo(String sessionId) {
        int currentApiVersion = Build.VERSION.SDK_INT;
        if(currentApiVersion >= 30) {
            ActivityManager activityManager = (ActivityManager)this.context.getSystemService(Context.ACTIVITY_SERVICE);
            List historicalProcessExitReasons = ExitInfoUtils.getHistoricalProcessExitReasons(activityManager);
            if(historicalProcessExitReasons.size() != 0) {
                SessionRecorder consoleLogger = new SessionRecorder(this.fileStore, sessionId);
                DeviceMessage attributes = DeviceMessage.loadFromSession(sessionId, this.fileStore, this.taskDispatcher);
                this.crashReportStore.writeApplicationExitInfoEvent(sessionId, historicalProcessExitReasons, consoleLogger, attributes);
            } else {
                Logger.getLogger().v("No ApplicationExitInfo available. Session: " + sessionId);
            }
        } else {
            Logger.getLogger().v("ANR feature enabled, but device is API " + currentApiVersion);
        }
    }

    /**
     * The provider is stored first because later callbacks read it. startSession is queued on the
     * dispatcher ahead of the AnrLagRegistrar task, so the initial session open precedes handler
     * registration in queue order.
     */
    public void install(final String sessionId, Thread.UncaughtExceptionHandler defaultHandler, final SettingProvider settingProvider) {
        this.settingProvider = settingProvider;
        this.startSession(sessionId);
        CrashExceptionHandler.Callback crashHandlerCallback = new CrashExceptionHandler.Callback() {
            @Override
            public void onCrash(SettingProvider settingProvider, Thread thread, Throwable throwable) {
                onUncaughtException(settingProvider, thread, throwable);
            }
        };
        // Kept in exceptionHandler so isHandlingCrash can ask whether an exception is being
        // processed; defaultHandler is handed to it.
        Thread.setDefaultUncaughtExceptionHandler(this.exceptionHandler = new CrashExceptionHandler(crashHandlerCallback, settingProvider, defaultHandler, this.nativeComponent));
        // The native callback only marks the current session. The native event itself is written
        // later by closeOpenSessions, once that session is processed as an older one.
        this.nativeComponent.setNativeHandler(new CrashAnalysisNativeHandler() {
            @Override
            public void onNativeCaught() {
                String sessionId = getCurrentSessionId();
                if(sessionId == null) {
                    return;
                } else {
                    CrashReportManager.this.getCrashReportStore().markNativeCrash(sessionId);
                }
            }
        });
        this.taskDispatcher.submit(new AnrLagRegistrar(this));
    }

    /**
     * The store signals a bad key with IllegalArgumentException. In a non-debuggable app, or with
     * a null context, it is logged and ignored; in a debuggable app it is rethrown so the mistake
     * surfaces.
     */
    public void setCustomAttribute(String key, String value) {
        try {
            this.attributeStore.setCustomAttribute(key, value);
        } catch (IllegalArgumentException ex) {
            if(this.context == null || !ContextUtils.isDebuggable(this.context)) {
                Logger.getLogger().e("Attempting to set custom attribute with null key, ignoring.");
                return;
            } else {
                throw ex;
            }
        }
    }

    private static boolean isNonEmptyFile(File file) {
        return file != null && file.exists() && file.isFile() && file.length() > 0L;
    }

    /**
     * Must be called on the dispatcher thread. Returns false without closing anything while a
     * crash is handled, and false if closing throws; otherwise true. Passing true keeps the newest
     * session open and processes the one before it.
     */
    public boolean finalizeOpenSessions() {
        this.taskDispatcher.checkRunningOnThread();
        if(this.isHandlingCrash()) {
            Logger.getLogger().w("Skipping session finalization because a crash has already occurred.");
            return false;
        } else {
            Logger.getLogger().v("Finalizing previously open sessions.");

            try {
                this.closeOpenSessions(true);
            } catch (Exception ex) {
                Logger.getLogger().e("Unable to finalize previously open sessions.", ex);
                return false;
            }

            Logger.getLogger().v("Closed all previously open sessions.");
            return true;
        }
    }

    /**
     * Path taken by the installed exception handler. isFatal is false, so the caller waits for
     * sending and the next session opens without saving attributes.
     */
    public void onUncaughtException(SettingProvider settingsDataTask, Thread thread, Throwable exception) {
        this.handleUncaughtException(settingsDataTask, thread, exception, false);
    }

    /**
     * Synchronized so concurrent crashing threads are handled one at a time. A dispatcher task
     * persists the fatal event to the current session, closes open sessions, and opens a fresh
     * one, saving attributes only when isFatal. It then waits for the "crash" rule and sends
     * reports if the rule is enabled.
     */
    public synchronized void handleUncaughtException(final SettingProvider settingsDataTask, final Thread thread, final Throwable exception, final boolean isFatal) {
        Logger.getLogger().d("Handling uncaught exception \"" + exception + "\" from thread " + thread.getName());
        // Taken on the crashing thread before queuing, so the event time is the crash time, not
        // the time the task runs.
        final long timestamp = System.currentTimeMillis();
        ReportTask sendTask = this.taskDispatcher.submitTask(new Callable() {
            public ReportTask call() {
                String sessionId = getCurrentSessionId();
                if(sessionId == null) {
                    Logger.getLogger().e("Tried to write a fatal exception while no session was open.");
                    return TaskUtils.forNullResult();
                } else {
                    CrashReportManager.this.getCrashReportStore().persistFatalEvent(exception, thread, sessionId, timestamp);
                    CrashReportManager.this.closeSessionsExceptCurrent();
                    CrashReportManager.this.openSession(new SessionIdGenerator().generate(), isFatal);
                    final Executor dispatchExecutor = CrashReportManager.this.getTaskDispatcher().getExecutor();
                    return settingsDataTask.getEventRuleAsync("crash").onSuccessTask(dispatchExecutor, new Continuation() {
                        public ReportTask handleEventRule(EventRule eventRule) {
                            if(eventRule != null && eventRule.isEnable()) {
                                // The crashed session id is passed to sendReports only when
                                // isFatal; otherwise null.
                                return TaskUtils.whenAll(Arrays.asList(new ReportTask[]{CrashReportManager.this.getCrashReportStore().sendReports(dispatchExecutor, isFatal ? sessionId : null)}));
                            } else {
                                Logger.getLogger().w("Cannot send reports at crash time as crash isn\'t enabled");
                                return TaskUtils.forNullResult();
                            }
                        }

                        public ReportTask then(Object result) {
                            return this.handleEventRule((EventRule) result);
                        }
                    });
                }
            }
        });
        // Only the non-fatal path blocks until the send task finishes. A timeout or other failure
        // is only logged, so control still returns to the caller.
        if(!isFatal) {
            try {
                MessageResponse.awaitResult(sendTask);
            } catch (TimeoutException e) {
                Logger.getLogger().e("Cannot send reports. Timed out while fetching settings.");
            } catch (Exception e) {
                Logger.getLogger().e("Error handling uncaught exception", e);
            }
        }
    }

    /**
     * Example: an empty minidump with exit info present yields exitInfo.getTimestamp(). With
     * neither, a non-empty tombstone's modification time is used; with nothing, the current time.
     */
    private static long getSessionTimestamp(File minidumpFile, CrashAnalysisReport.ApplicationExitInfo exitInfo, File tombstoneInfoFile) {
        return isNonEmptyFile(minidumpFile)?minidumpFile.lastModified(): (exitInfo != null?exitInfo.getTimestamp(): (hasNonEmptyContent(tombstoneInfoFile)?tombstoneInfoFile.lastModified(): System.currentTimeMillis()));
    }

    /**
     * Reads the whole file as UTF-8 in 8192-char chunks. Any IOException, a missing file included,
     * returns null, which handleAnr treats like empty content.
     */
    private static String readTraceFile(File traceFile) {
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(traceFile), StandardCharsets.UTF_8))) {
            StringBuilder stringBuilder = new StringBuilder();
            char[] chars = new char[8192];
            int count;
            while ((count = reader.read(chars)) != -1) {
                stringBuilder.append(chars, 0, count);
            }
            return stringBuilder.toString();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Called from AnrLagRegistrar with the trace file. The event time is wall-clock time at
     * handling, not the ANR's own time. It persists the trace, closes open sessions, opens a new
     * session with saved attributes, then requests sending once the "crash" rule resolves. Unlike
     * the non-fatal exception path it does not wait for the send.
     */
    public void handleAnr(File traceFile) {
        Logger.getLogger().d("Handling anr for session: " + getCurrentSessionId());
        long timestamp = System.currentTimeMillis();
        String sessionId = this.getCurrentSessionId();
        if(sessionId == null) {
            Logger.getLogger().e("Tried to write a anr while no session was open.");
        } else {
            String trace = readTraceFile(traceFile);
            if(TextUtils.isEmpty(trace)) {
                Logger.getLogger().e("tried to read trace.anr while no data was read.");
            } else {
                this.getCrashReportStore().persistAnrEvent(trace, sessionId, timestamp);
                this.closeSessionsExceptCurrent();
                this.openSession(new SessionIdGenerator().generate(), true);
                final Executor dispatchExecutor = this.getTaskDispatcher().getExecutor();
                // Reads the provider stored by install.
                settingProvider.getEventRuleAsync("crash").onSuccessTask(dispatchExecutor, new Continuation() {
                    public ReportTask handleEventRule(EventRule eventRule) {
                        if(eventRule != null && eventRule.isEnable()) {
                            return TaskUtils.whenAll(Arrays.asList(new ReportTask[]{CrashReportManager.this.getCrashReportStore().sendReports(dispatchExecutor, null)}));
                        } else {
                            Logger.getLogger().w("Cannot send reports at crash time as crash isn\'t enabled");
                            return TaskUtils.forNullResult();
                        }
                    }

                    public ReportTask then(Object result) {
                        return this.handleEventRule((EventRule) result);
                    }
                });
            }
        }
    }

    private static boolean hasNonEmptyContent(File tombstoneFile) {
        return tombstoneFile != null && tombstoneFile.exists() && tombstoneFile.isFile() && tombstoneFile.length() > 0L;
    }

    /**
     * Lag events bypass the session files: the JSON built by the store goes straight to the
     * reporter. The lag's start time is used as the event time and its sample rate is passed
     * along. A null event from the store is skipped.
     */
    public void handleLag(LagInfo lag) {
        Logger.getLogger().d("Handling lag for session: " + this.getCurrentSessionId());
        String sessionId = this.getCurrentSessionId();
        if(sessionId == null) {
            Logger.getLogger().e("Tried to write a lag while no session was open.");
        } else {
            JSONObject lagEvent = this.getCrashReportStore().buildLagEvent(lag, sessionId, lag.getStartTime());
            if(lagEvent != null) {
                // Tags the report as type "lag" from SDK "crashAnalysis" 4.1.0; the trailing
                // arguments are left null or false.
                ReportData reportData = new ReportData("lag", lag.getStartTime(), null, lagEvent, new Sdk("4.1.0", "crashAnalysis"), null, lag.getSampleRate(), null, null, null, null, false, null);
                reporter.report(reportData);
            }
        }
    }

    /**
     * When the store has nothing pending, sendReportsSource gets FALSE and an already-finished
     * null task is returned. Otherwise a dispatcher task waits on eventRuleTask. An enabled rule
     * starts the store's cached send and completes reportsSentSource; a null or disabled rule only
     * logs. Either way the chained task resolves to null.
     */
    public ReportTask sendCachedReports(final ReportTask eventRuleTask) {
        if (!crashReportStore.hasReportsToSend()) {
            Logger.getLogger().v("No crash reports are available to be sent.");
            this.sendReportsSource.trySetResult(Boolean.FALSE);
            return TaskUtils.forNullResult();
        } else {
            Logger.getLogger().v("Crash reports are available to be sent.");

            return taskDispatcher.submitTask(new Callable() {
                @Override
                public ReportTask call() {
                    Logger.getLogger().d("Sending cached crash reports...");
                    final Executor dispatchExecutor = CrashReportManager.this.getTaskDispatcher().getExecutor();
                    return eventRuleTask.onSuccessTask(dispatchExecutor, new Continuation() {
                        public ReportTask handleEventRule(EventRule eventRule) {
                            if (eventRule != null && eventRule.isEnable()) {
                                CrashReportManager.this.getCrashReportStore()
                                        .sendCachedReports(dispatchExecutor);
                                CrashReportManager.this.reportsSentSource.trySetResult(null);
                                return TaskUtils.forNullResult();
                            } else {
                                Logger.getLogger().w("Cannot send reports at crash time as crash isn\'t enabled");
                                return TaskUtils.forNullResult();
                            }
                        }

                        public ReportTask then(Object result) {
                            return this.handleEventRule((EventRule) result);
                        }
                    });
                }
            });
        }
    }

    /**
     * Each connectivity-change broadcast rebuilds NetworkInfo from the current uid and carrier and
     * replaces it in the attribute store, so later reports carry the latest values.
     */
    public void registerConnectivityReceiver(final Context context) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String uid = DeviceInfoUtils.getUid(context);
                String carrier = DeviceInfoUtils.getCarrier(context);
                NetworkInfo networkInfo = new NetworkInfo();
                networkInfo.setUid(uid);
                networkInfo.setCarrier(carrier);
                CrashReportManager.this.getAttributeStore().setNetworkInfo(networkInfo);
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * The crash check runs on the dispatcher when the task executes, not at call time, so entries
     * queued before a crash are dropped if it is still being handled.
     */
    public void recordSessionEvent(final long timestamp, final String event) {
        this.taskDispatcher.submit(new Callable() {
            public Void call() {
                if(!isHandlingCrash()) {
                    CrashReportManager.this.getSessionRecorder().writeToLog(timestamp, event);
                }

                return null;
            }
        });
    }

    /**
     * The timestamp is taken at call time. On the dispatcher, the event must pass several gates:
     * the "crash" rule must be a CrashEventRule, it must be enabled, the sample must hit, no crash
     * may be in handling, and a session must be open. Only then is it persisted. When the store
     * reports the rule's threshold reached, sessions rotate and reports are sent.
     */
    public void recordNonFatal(final Thread thread, final Throwable throwable) {
        final long timestamp = System.currentTimeMillis();
        this.taskDispatcher.execute(new Runnable() {
            public void run() {
                EventRule cfg = CrashReportManager.this.getSettingProvider().getEventRuleSync("crash");
                if (!(cfg instanceof CrashEventRule)) {
                    Logger.getLogger().d("give up record custom exception as no rule");
                    return;
                }
                if (!cfg.isEnable()) {
                    Logger.getLogger().d("give up record custom exception as not enable");
                    return;
                }
                double sampleRate = cfg.getSampleRate();
                CrashEventRule eventRule = (CrashEventRule) cfg;
                // A custom rate overrides the general one. Example: general 1.0 with custom 0.2
                // passes 0.2 to hitSample.
                if (eventRule.getCustomSampleRate() != null) {
                    sampleRate = eventRule.getCustomSampleRate().doubleValue();
                }
                if (!SampleUtils.INSTANCE.hitSample(sampleRate)) {
                    Logger.getLogger().d("give up record custom exception as not hit sample");
                    return;
                }
                if (!CrashReportManager.this.isHandlingCrash()) {
                    String openSessionId = getCurrentSessionId();
                    if (openSessionId == null) {
                        Logger.getLogger().w("Tried to write a non-fatal exception while no session was open.");
                        return;
                    }
                    CrashReportManager.this.getCrashReportStore().persistNonFatalEvent(throwable, thread, openSessionId, timestamp);
                    if (CrashReportManager.this.getCrashReportStore().shouldSendReports(openSessionId, eventRule.getReportThreshold())) {
                        CrashReportManager.this.closeSessionsExceptCurrent();
                        CrashReportManager.this.openSession(new SessionIdGenerator().generate(), true);
                        CrashReportManager.this.getCrashReportStore().sendReports(CrashReportManager.this.getTaskDispatcher().getExecutor(), null);
                    }
                }
            }
        });
    }

    /**
     * Only urgent exceptions go through isRateLimited, and only they add timestamps to its queue.
     * A rate-limited urgent exception is dropped before queuing, yet the app is still exited if
     * the exception asks to quit.
     */
    public void recordException(final ExceptionModel exception) {
        final long timestamp = System.currentTimeMillis();
        if (exception.isUrgent() && isRateLimited(timestamp)) {
            Logger.getLogger().d("Dropping log exception due to queue being full: " + this.getCurrentSessionId());
            if (exception.isQuitApp()) {
                AppLifecycleSubject.getInstance().exitApp();
            }
            return;
        }
        this.taskDispatcher.execute(new Runnable() {
            public void run() {
                // Same gates as recordNonFatal.
                EventRule cfg = CrashReportManager.this.getSettingProvider().getEventRuleSync("crash");
                if (!(cfg instanceof CrashEventRule)) {
                    Logger.getLogger().d("give up record custom exception as no rule");
                    return;
                }
                if (!cfg.isEnable()) {
                    Logger.getLogger().d("give up record custom exception as not enable");
                    return;
                }
                double sampleRate = cfg.getSampleRate();
                CrashEventRule eventRule = (CrashEventRule) cfg;
                if (eventRule.getCustomSampleRate() != null) {
                    sampleRate = eventRule.getCustomSampleRate().doubleValue();
                }
                if (!SampleUtils.INSTANCE.hitSample(sampleRate)) {
                    Logger.getLogger().d("give up record custom exception as not hit sample");
                    return;
                }
                if (!CrashReportManager.this.isHandlingCrash()) {
                    String openSessionId = getCurrentSessionId();
                    if (openSessionId == null) {
                        Logger.getLogger().w("Tried to write exception while no session was open.");
                        return;
                    }
                    CrashReportManager.this.getCrashReportStore().persistExceptionEvent(exception, openSessionId, timestamp);
                    // An urgent exception rotates the session, then either exits the app without
                    // sending or sends at once. A non-urgent quit exits without rotating.
                    // Otherwise reports are sent only when the threshold is reached.
                    if (exception.isUrgent()) {
                        CrashReportManager.this.closeSessionsExceptCurrent();
                        CrashReportManager.this.openSession(new SessionIdGenerator().generate(), true);
                        if (exception.isQuitApp()) {
                            AppLifecycleSubject.getInstance().exitApp();
                            return;
                        } else {
                            CrashReportManager.this.getCrashReportStore().sendReports(CrashReportManager.this.getTaskDispatcher().getExecutor(), null);
                            return;
                        }
                    } else if (exception.isQuitApp()) {
                        AppLifecycleSubject.getInstance().exitApp();
                        return;
                    } else if (CrashReportManager.this.getCrashReportStore().shouldSendReports(openSessionId, eventRule.getReportThreshold())) {
                        CrashReportManager.this.closeSessionsExceptCurrent();
                        CrashReportManager.this.openSession(new SessionIdGenerator().generate(), true);
                        CrashReportManager.this.getCrashReportStore().sendReports(CrashReportManager.this.getTaskDispatcher().getExecutor(), null);
                    }
                }
            }
        });
    }

    public void setAttributeList(List attributes) {
        this.attributeStore.addAttributes(attributes);
    }

    /**
     * Same debuggable-only rethrow policy as setCustomAttribute, applied to internal attributes.
     */
    public void setCustomAttributeInternal(String key, String value) {
        try {
            this.attributeStore.setInternalAttribute(key, value);
        } catch (IllegalArgumentException ex) {
            if(this.context == null || !ContextUtils.isDebuggable(this.context)) {
                Logger.getLogger().e("Attempting to set custom attribute with null key, ignoring.");
                return;
            } else {
                throw ex;
            }
        }
    }

    public void setAttributeMap(Map attributes) {
        this.attributeStore.putAttributes(attributes);
    }

    /**
     * Queued on the dispatcher; the session opens without saving attributes.
     */
    public void startSession(final String sessionId) {
        this.taskDispatcher.submit(new Callable() {
            public Void call() {
                CrashReportManager.this.openSession(sessionId, false);
                return null;
            }
        });
    }

    /**
     * Prepares the ANR and native components for the id before the store records the session
     * start. Attributes are snapshotted only when saveAttributes is true and the id is non-null,
     * so DeviceMessage.loadFromSession can later find them for that session.
     */
    private void openSession(String sessionId, boolean saveAttributes) {
        long timestamp = System.currentTimeMillis();
        Logger.getLogger().d("Opening a new session with ID " + sessionId);
        this.anrComponent.prepareAnrSession(sessionId);
        this.nativeComponent.prepareNativeSession(sessionId);
        if(saveAttributes && sessionId != null) {
            this.attributeStore.saveForSession(this.context, sessionId);
        }

        this.sessionRecorder.setCurrentSession(sessionId);
        this.crashReportStore.onBeginSession(sessionId, timestamp);
    }

    public void closeSessionsExceptCurrent() {
        this.closeOpenSessions(false);
    }

    /**
     * Works on a copy of the store's sorted ids. Only one session gets ANR exit info and native
     * crash data: index 1 when skipping, index 0 otherwise. Exit info is written only when the ANR
     * component lacks its own detection.
     */
    private void closeOpenSessions(boolean skipCurrentSession) {
        List openSessionIds = new ArrayList(this.crashReportStore.listSortedOpenSessionIds());
        // Example: with ids [s2, s1] and skip true, s1 is processed and s2 is passed to
        // finalizeSessions. With skip false, s2 is processed and null is passed. With skip true, a
        // single open id returns here.
        if(openSessionIds.size() <= (skipCurrentSession ? 1:0)) {
            Logger.getLogger().v("No open sessions to be closed.");
        } else {
            String oldSessionId = (String)openSessionIds.get(skipCurrentSession ? 1:0);
            if(!this.anrComponent.isAnrDetectedSupported()) {
                this.writeAnrExitInfo(oldSessionId);
            }

            if(this.nativeComponent.hasCrashDataForSession(oldSessionId)) {
                this.writeNativeEvent(oldSessionId);
            }

            String endedSessionId = skipCurrentSession?(String)openSessionIds.get(0):null;
            this.crashReportStore.finalizeSessions(System.currentTimeMillis(), -1L, endedSessionId);
        }
    }

    /**
     * True only when all three sources are absent or empty, so any one of them is enough to write
     * a native event.
     */
    private static boolean hasNoNativeCrashData(File minidumpFile, CrashAnalysisReport.ApplicationExitInfo exitInfo, File tombstoneInfoFile) {
        return !isNonEmptyFile(minidumpFile) && exitInfo == null && !hasNonEmptyContent(tombstoneInfoFile);
    }

    /**
     * Always holds eight entries: metadata, minidump, meminfo, status, logcat, maps, fds and java
     * stack. A ninth, the tombstone, is added only when exitInfo is null. Minidump and tombstone
     * entries carry a null file when missing or empty; the others take the provider's files
     * unchecked.
     */
    public static List createNativeFileList(NativeSessionFileProvider nativeSessionFileProvider, CrashAnalysisReport.ApplicationExitInfo exitInfo) {
        ArrayList fileList = new ArrayList();
        fileList.add(new NativeFileEntry("crash_meta_file", "metadata", nativeSessionFileProvider.getMetadataFile()));
        fileList.add(createMinidumpFile(nativeSessionFileProvider));
        fileList.add(new NativeFileEntry("crash_memory_file", "meminfo", nativeSessionFileProvider.getMeminfoFile()));
        fileList.add(new NativeFileEntry("crash_status_info", "status", nativeSessionFileProvider.getStatusFile()));
        fileList.add(new NativeFileEntry("crash_logcat", "logcat", nativeSessionFileProvider.getLogcatFile()));
        fileList.add(new NativeFileEntry("crash_maps", "maps", nativeSessionFileProvider.getMapsFile()));
        fileList.add(new NativeFileEntry("crash_fds", "fds", nativeSessionFileProvider.getFdsFile()));
        fileList.add(new NativeFileEntry("crash_java_stack", "javastack", nativeSessionFileProvider.getJavaStackFile()));
        if(exitInfo == null) {
            File tombstoneFile = nativeSessionFileProvider.getTombstoneInfoFile();
            fileList.add(new NativeFileEntry("crash_tombstone_info", "tombstone", !hasNonEmptyContent(tombstoneFile) ? null:tombstoneFile));
        }

        return fileList;
    }

    private static NativeFile createMinidumpFile(NativeSessionFileProvider nativeSessionFileProvider) {
        File minidumpFile = nativeSessionFileProvider.getMinidumpFile();
        return new NativeFileEntry("minidump_file", "minidump", !isNonEmptyFile(minidumpFile) ? null:minidumpFile);
    }

    final CrashReportStore getCrashReportStore() {
        return this.crashReportStore;
    }

    DeviceMessage getAttributeStore() {
        return this.attributeStore;
    }

    /**
     * Null until install runs.
     */
    public SettingProvider getSettingProvider() {
        return settingProvider;
    }

    /**
     * Raised by AnrLagRegistrar while handleAnr runs, so isHandlingCrash reports true during it.
     */
    private final AtomicBoolean anrInProgress;
    /**
     * Elapsed-realtime millis of the latest ANR, 0 before any; compared against lag windows.
     */
    private final AtomicLong lastAnrTime;

    public TaskDispatcher getTaskDispatcher() {
        return taskDispatcher;
    }

    public SessionRecorder getSessionRecorder() {
        return sessionRecorder;
    }

    public CrashAnalysisAnrComponent getAnrComponent() {
        return anrComponent;
    }

    public CrashAnalysisLagComponent getLagComponent() {
        return lagComponent;
    }

    public AtomicBoolean getAnrInProgress() {
        return anrInProgress;
    }

    public AtomicLong getLastAnrTime() {
        return lastAnrTime;
    }

    // Queues this event's time; true when at least ten events are queued and the oldest of the
    // last ten is under a minute old.
    private synchronized boolean isRateLimited(long timestampMs) {
        // Every call adds its timestamp, limited or not. Example: urgent events at 0 to 9 s make
        // the tenth return true (9000 − 0 < 60000). An eleventh at 70 s drops the 0 s entry,
        // leaving 1 s as oldest; 69000 ≥ 60000, so it returns false.
        this.recentEventTimes.addLast(timestampMs);
        if(this.recentEventTimes.size() < 10) {
            return false;
        } else {
            while(this.recentEventTimes.size() > 10) {
                this.recentEventTimes.pollFirst();
            }

            Long earliestTimeMs = this.recentEventTimes.peekFirst();
            return earliestTimeMs == null?false:timestampMs - earliestTimeMs.longValue() < 60000L;
        }
    }
}
