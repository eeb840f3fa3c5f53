/*
 * Bundles many small deferred actions into one Runnable: the constructor stores a kind number and
 * two untyped arguments, and run switches on kind, casts both arguments to the types that branch
 * expects and makes one call or a short sequence. Instances share no state of their own; each
 * holds only its two arguments. A caller must pair each kind with arguments of the matching types,
 * or run fails with a ClassCastException. DispatchTask creates kinds 4, 21 and 22 to hand results
 * back on a handler or the UI thread.
 */
package app.task;

import platform.MessageResponse;
import platform.PlatformChannel;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.tordenix.rum.capture.activity.CaptureActivityLifecycleService;
import com.tordenix.rum.capture.nativecrash.CaptureNativeCrashService;
import com.aliyun.emas.apm.components.ComponentRuntime;
import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagHandler;
import com.aliyun.emas.apm.events.Event;
import com.aliyun.emas.apm.inject.Provider;

import channel.ResultCallback;
import constraints.ConstraintListener;
import errors.UnmatchedCaseException;
import fonts.FontCallback;
import functions.BiCallback;
import functions.Callback;
import lang.Checks;
import limits.WorkStopper;
import model.WorkId;
import model.WorkLauncher;
import ops.WorkCancel;
import relay.ResultRelay;
import stream.EventSink;
import trackers.ConstraintTracker;
import util.SerialRunner;

import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import events.ContextAction;
import events.ContextBiAction;
import events.CountCallback;
import events.EventCounter;
import events.EventLog;
import events.EventStore;
import events.EventStreamHandler;
import events.EventUploader;
import events.PermissionGuide;
import events.PrivacyConsent;
import events.UploadOutcome;
import events.UploadPolicy;

public final class CallbackTask implements Runnable {
    /**
     * Chooses the branch in run, so it must agree with the runtime types stored in first and
     * second.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public CallbackTask(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Only the upload branch (kind 18) reads these: sent starts at 1 and flush at false, and
        // that branch lowers or raises them for each decision.
        int sent = 1;
        boolean flush = false;
        // kind selects which of the bundled actions this task runs
        switch (this.kind) {
            case 0:
                WorkProcessor processor = (WorkProcessor) this.first;
                WorkId workId = (WorkId) this.second;
                // The processor lock is held for the whole loop, the same lock DispatchTask kind 0
                // takes around its own notify loop; here every listener is told not to reschedule.
                synchronized (processor.lock) {
                    Iterator it = processor.executionListeners.iterator();
                    while (it.hasNext()) {
                        ((ExecutionListener) it.next()).schedule(workId, false);
                    }
                }
                return;
            case 1:
                WorkStopper stopper = (WorkStopper) this.first;
                ((WorkLauncher) stopper.launcher).stopWork((WorkToken) this.second, 3);
                return;
            case 2:
                Iterator it2 = ((List) this.first).iterator();
                while (it2.hasNext()) {
                    ((ConstraintListener) it2.next()).onChanged(((ConstraintTracker) this.second).currentState);
                }
                return;
            case 3:
                // The cancel helper takes the id as a string, so the UUID is converted first.
                WorkCancel.cancel((WorkController) this.first, ((UUID) this.second).toString());
                return;
            case 4:
                ((ResultCallback) this.first).success((String) this.second);
                return;
            case 5:
                ResultRelay relay = (ResultRelay) this.first;
                relay.target.accept((ArrayList) this.second);
                return;
            case 6:
                PlatformChannel.dispatch((String) this.first, (PlatformChannel) this.second);
                return;
            case 7:
                MessageResponse.send((Context) this.first, (MessageResponse) this.second);
                return;
            case 9:
                Runnable runnable = (Runnable) this.first;
                SerialRunner serialRunner = (SerialRunner) this.second;
                Checks.notNullParameter(runnable, "$command");
                Checks.notNullParameter(serialRunner, "this$0");
                // The finally block calls next whether the command returns or throws; an exception
                // still propagates after next has run.
                try {
                    runnable.run();
                    return;
                } finally {
                    serialRunner.next();
                }
            // Kinds 10 to 16 and 23 to 25 only forward both arguments to a static helper with the
            // matching parameter types.
            case 10:
                com.tordenix.rum.android.sdk.d1.a_2.c((com.tordenix.rum.android.sdk.e1.b_2) this.first, (HashMap) this.second);
                return;
            case 11:
                com.tordenix.rum.android.sdk.e.c.a((com.tordenix.rum.android.sdk.e.c) this.first, (MotionEvent) this.second);
                return;
            case 12:
                com.tordenix.rum.android.sdk.m0.d_2.a((com.tordenix.rum.android.sdk.m0.d_2) this.first, (String) this.second);
                return;
            case 13:
                ComponentRuntime.a((com.aliyun.emas.apm.components.d_2) this.first, (Provider) this.second);
                return;
            case 14:
                ComponentRuntime.a((com.aliyun.emas.apm.components.c) this.first, (Provider) this.second);
                return;
            case 15:
                com.aliyun.emas.apm.components.b_2.a((Map.Entry) this.first, (Event) this.second);
                return;
            case 16:
                CaptureActivityLifecycleService.a((String) this.first, (String) this.second);
                return;
            case 17:
                Context context = (Context) this.first;
                Callback callback = (Callback) this.second;
                EventUploader uploader = EventUploader.INSTANCE;
                Checks.notNull(context);
                // uploadPending runs even when no callback is given; its count is only reported
                // when the callback is non-null.
                int pending = uploader.uploadPending(context);
                if (callback != null) {
                    callback.invoke(Integer.valueOf(pending));
                    return;
                }
                return;
            case 18:
                Context context2 = (Context) this.first;
                Object obj = this.second;
                EventUploader uploader2 = EventUploader.INSTANCE;
                Checks.notNull(context2);
                // Holding the uploader singleton's monitor serializes this check, policy and
                // upload sequence with any other code synchronized on the same object.
                synchronized (uploader2) {
                    // Without privacy consent, and then without a finished permission guide, the
                    // branch stops after one log entry and no policy or upload step runs.
                    if (!PrivacyConsent.isGranted(context2)) {
                        EventLog.log(context2, "事件即时上传已跳过：隐私政策未同意");
                    } else if (!PermissionGuide.isCompleted(context2)) {
                        EventLog.log(context2, "事件即时上传已跳过：权限引导未完成");
                    } else {
                        EventStore.INSTANCE.applyPolicy(context2, UploadPolicy.current());
                        BiCallback onUpload = new ContextBiAction(context2, 0);
                        Callback onDefer = new ContextAction(context2, 8);
                        Serializable serializable = (Serializable) obj;
                        // The decision's ordinal picks the path: 0 uploads the event now, 1 hands
                        // it to the deferral action, 2 logs a skip; any other ordinal throws
                        // UnmatchedCaseException.
                        int ordinal = EventUploader.INSTANCE.decide(context2, (Map) serializable).ordinal();
                        if (ordinal == 0) {
                            onUpload.accept(serializable, Integer.valueOf(1));
                            flush = true;
                        } else if (ordinal == 1) {
                            onDefer.invoke(serializable);
                            // Ordinal 1 leaves sent 0 and flush false, so no pending upload is
                            // triggered below.
                            sent = 0;
                        } else {
                            if (ordinal != 2) {
                                throw new UnmatchedCaseException();
                            }
                            Map map = (Map) serializable;
                            // A missing type shows as unknown, and the log line also carries the
                            // store's current pending count.
                            EventLog.log(context2, "事件即时上传已跳过 type=" + (map.get("type") != null ? map.get("type") : "unknown") + " remaining=" + EventStore.INSTANCE.pendingCount(context2));
                            flush = true;
                            sent = 0;
                        }
                        // UploadOutcome is built from sent and flush; for example ordinal 2 gives
                        // sent 0 with flush true, and its shouldFlush decides whether pending
                        // events are uploaded before the lock is released.
                        if (new UploadOutcome(sent, flush).shouldFlush) {
                            uploader2.uploadPending(context2);
                        }
                    }
                }
                return;
            case 19:
                EventStreamHandler streamHandler = (EventStreamHandler) this.first;
                Object obj2 = this.second;
                EventSink sink = streamHandler.sink;
                // With no sink attached the value is dropped and nothing is reported.
                if (sink != null) {
                    sink.success(obj2);
                    return;
                }
                return;
            case 20:
                Context context3 = (Context) this.first;
                CountCallback countCallback = (CountCallback) this.second;
                EventCounter counter = EventCounter.INSTANCE;
                Checks.notNull(context3);
                // The counter is asked with a null second argument and its result goes straight to
                // the callback.
                countCallback.invoke(counter.count(context3, null));
                return;
            case 21:
                ((ResultCallback) this.first).success((HashMap) this.second);
                return;
            case 22:
                ResultCallback result = (ResultCallback) this.first;
                String message = ((Throwable) this.second).getMessage();
                // A throwable without a message still yields readable text; this branch always
                // reports the code pay_failed with no details object.
                if (message == null) {
                    message = "Android Alipay checkout failed.";
                }
                result.error(null, "pay_failed", message);
                return;
            case 23:
                CaptureNativeCrashService.b((CaptureNativeCrashService) this.first, (com.tordenix.rum.android.sdk.r0.a_2) this.second);
                return;
            case 24:
                com.aliyun.emas.apm.crash.lag.d_2.a((com.aliyun.emas.apm.crash.lag.d_2) this.first, (CrashAnalysisLagHandler) this.second);
                return;
            case 25:
                com.aliyun.emas.apm.crash.lag.d_2.a((com.aliyun.emas.apm.crash.lag.d_2) this.first, (com.aliyun.emas.apm.crash.lag.e_2) this.second);
                return;
            // Any kind with no case of its own reaches this branch and treats first as a font
            // callback that receives second as the Typeface.
            default:
                ((FontCallback) this.first).onFontLoaded((Typeface) this.second);
                return;
        }
    }
}
