/*
 * Bundles many unrelated deferred jobs into one Runnable: the kind fixed at construction picks a
 * branch of run(), and target holds the object that branch casts and works on. Jobs range from
 * draining a task queue, re-checking motion sensors every 300 ms and stepping an auto-scroll, to
 * publishing a pending value to observers, passing database invalidations to observers, writing
 * counters to a content provider and posting a device-identifier request over HTTPS. The network
 * path runs from requestAudidIfNetworkAvailable into requestAudid, which builds a payload, posts
 * it, reads the reply and hands the result on. The static running flag is shared by every instance
 * and gates that path.
 */
package tasks;

import Q0.a0_2;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.tordenix.rum.android.sdk.track.TrackInstrument;
import com.alipay.sdk.app.PayResultActivity;
import com.moonscape.there.BackgroundMonitoringForegroundService;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.Lock;
import java.util.logging.Level;

import javax.net.ssl.HttpsURLConnection;

import m.A_2;

import monitoring.ActivityTracker;
import monitoring.EventReporter;

import o3.y_2;

import org.json.JSONObject;

import r4.J_2;
import r4.M0_2;
import r4.M_2;
import r4.N0_2;
import r4.O_2;
import r4.T_2;

import s5.w;

/**
 * Kind is final but target is public and can be reassigned; run() casts target to whatever type
 * its kind expects, so a mismatched pair fails with a ClassCastException only when the task runs.
 */
public final class DispatchTask implements Runnable {

    // Selects which task run() performs
    public final int kind;
    /**
     * The object the selected branch operates on; for example a Context for kind 18, a JSON string
     * for kind 26, and a View for any kind that reaches default.
     */
    public Object target;
    /**
     * Static, so it is shared across all instances: while one requestAudidIfNetworkAvailable call
     * has it set, any other call finds it true and skips the request.
     */
    public static volatile boolean running;

    /**
     * No target is set here, so run() sees a null context and requestAudidIfNetworkAvailable
     * treats the network as available.
     */
    public DispatchTask() {
        kind = 18;
    }

    @Override
    public final void run() {
        // Kind 8, which has no case of its own, and any kind outside the listed values fall to
        // default and need a View target.
        switch (kind) {
            case 18:
                // Any failure, including one from the connectivity checks, is discarded, so the
                // thread running this task never sees it.
                try {
                    requestAudidIfNetworkAvailable();
                } catch (Throwable ignore) {
                }
                break;
            case 9:
                // Each pass takes one task from the runner under the runner's lock, then runs it
                // outside the lock; the loop ends only when c() yields null, which leaves run()
                // through return, or when a task throws.
                while (true) {
                    final a6.d_2 taskRunner = (a6.d_2) target;
                    a6.a_2 task;
                    synchronized (taskRunner) {
                        task = taskRunner.c();
                    }
                    if (task == null) {
                        return;
                    }
                    a6.c queue = task.c;
                    E5.j_2.c(queue);
                    a6.d_2 runner = (a6.d_2) target;
                    // Timing is measured only when FINE logging is enabled; otherwise nanoTime is
                    // set to -1 and never read.
                    boolean loggable = a6.d_2.j.isLoggable(Level.FINE);
                    long nanoTime;
                    if (loggable) {
                        nanoTime = System.nanoTime();
                        B3.b_2.a(task, queue, "starting");
                    } else {
                        nanoTime = -1L;
                    }
                    try {
                        a6.d_2.a(runner, task);
                    } catch (Throwable th) {
                        try {
                            // Keep the runner alive on another thread before propagating the failure
                            ((ThreadPoolExecutor) runner.a.b).execute(this);
                            throw th;
                        } finally {
                            // This sits in finally, so the failure line is logged even though the
                            // throwable is rethrown.
                            if (loggable) {
                                B3.b_2.a(task, queue, "failed a run in ".concat(B3.b_2.c(System.nanoTime() - nanoTime)));
                            }
                        }
                    }
                    if (loggable) {
                        B3.b_2.a(task, queue, "finished run in ".concat(B3.b_2.c(System.nanoTime() - nanoTime)));
                    }
                }
            case 21:
                ((y_2) target).l.b(new m3.a_2(4));
                break;
            case 0: {
                // The work item runs while the delegate's lock is held, so it cannot overlap other
                // code that synchronizes on the same lock.
                final ExecutorTask delegate = (ExecutorTask) target;
                synchronized (delegate.lock) {
                    ((WorkItem) delegate.task).execute();
                }
                break;
            }
            case 15: {
                final BackgroundMonitoringForegroundService service = (BackgroundMonitoringForegroundService) target;
                EventReporter reporter = BackgroundMonitoringForegroundService.eventReporter;
                // Evaluation needs thresholds enabled and both current magnitudes non-null;
                // whatever happens here, the tracker record and the 300 ms repost below run on
                // every pass.
                if (BackgroundMonitoringForegroundService.motionThresholds.enabled) {
                    Double accelerationMagnitude = service.currentAccelerationMagnitude;
                    if (accelerationMagnitude != null) {
                        double fEval = accelerationMagnitude.doubleValue();
                        Double gyroscopeMagnitude = service.currentGyroscopeMagnitude;
                        if (gyroscopeMagnitude != null) {
                            double gyroEval = gyroscopeMagnitude.doubleValue();
                            Double px = service.lastAccelerationMagnitude;
                            // With no previous reading, the previous value defaults to the current
                            // one, so the first sample gives a delta of 0; for example a current
                            // 9.8 with no last value gives deltaAccel 0.
                            double deltaAccel = fEval - (px != null ? px.doubleValue() : fEval);
                            Double py = service.lastGyroscopeMagnitude;
                            double deltaGyro = gyroEval - (py != null ? py.doubleValue() : gyroEval);
                            // Trigger checks use absolute deltas, so a fall in a reading counts
                            // like a rise; a last value of 12.0 and a current 9.0 give deltaAccel
                            // -3.0 and accDelta 3.0.
                            double accDelta = Math.abs(deltaAccel);
                            double gyroDelta = Math.abs(deltaGyro);
                            String trigger = null;
                            if (accDelta >= BackgroundMonitoringForegroundService.motionThresholds.accelerometerDeltaThreshold) {
                                trigger = "motionEvaluation:accelerometerDelta";
                                BackgroundMonitoringForegroundService.recordMotionDelta(service, "accelerometerDelta",accDelta,null,4);
                            }
                            // If both deltas reach their thresholds, both are recorded but the
                            // accelerometer name is kept as the trigger, because this check only
                            // sets it while it is still null.
                            if (gyroDelta >= BackgroundMonitoringForegroundService.motionThresholds.gyroscopeDeltaThreshold) {
                                BackgroundMonitoringForegroundService.recordMotionDelta(service, "gyroscopeDelta",null,gyroDelta,2);
                                if (trigger == null) trigger = "motionEvaluation:gyroscopeDelta";
                            }
                            // The fall check uses signed deltas and strict comparisons: both
                            // readings must rise by more than their delta thresholds while both
                            // current magnitudes exceed their own thresholds. The 12.0 to 9.0 drop
                            // above can fire a trigger but never passes this test.
                            if (deltaAccel > BackgroundMonitoringForegroundService.motionThresholds.accelerometerDeltaThreshold
                                    && gyroEval > BackgroundMonitoringForegroundService.motionThresholds.gyroscopeMagnitudeThreshold
                                    && fEval > BackgroundMonitoringForegroundService.motionThresholds.accelerationMagnitudeThreshold
                                    && deltaGyro > BackgroundMonitoringForegroundService.motionThresholds.gyroscopeDeltaThreshold) {
                                Map alertProps = w.i(new r5.f_2[] {
                                    new r5.f_2("accelerometerDelta", deltaAccel),
                                    new r5.f_2("gyroscopeDelta", deltaGyro),
                                    new r5.f_2("currentAccelerationMagnitude", accelerationMagnitude),
                                    new r5.f_2("currentGyroscopeMagnitude", gyroscopeMagnitude)
                                });
                                EventReporter reporter2 = BackgroundMonitoringForegroundService.eventReporter;
                                Context applicationContext = service.getApplicationContext();
                                E5.j_2.e(applicationContext, "getApplicationContext(...)");
                                reporter2.sendEvent(applicationContext, "fallDetected", alertProps);
                            }

                            if (trigger != null) {
                                EventReporter reporter2 = BackgroundMonitoringForegroundService.eventReporter;
                                Context applicationContext = service.getApplicationContext();
                                E5.j_2.e(applicationContext, "getApplicationContext(...)");
                                reporter2.reportMotionTrigger(applicationContext, trigger);
                            }

                            // The current readings become the baseline only after evaluation, so
                            // the next pass compares against this sample; when either magnitude is
                            // null, this point is never reached and the old baseline stays.
                            service.lastAccelerationMagnitude = accelerationMagnitude;
                            service.lastGyroscopeMagnitude = gyroscopeMagnitude;
                        }
                    }
                }
                // Recorded on every pass whether or not motion was evaluated; the same instance is
                // then reposted with a 300 ms delay, which makes this branch a repeating loop
                // driven by the service's handler.
                ActivityTracker tracker = ActivityTracker.INSTANCE;
                Context applicationContext2 = ((BackgroundMonitoringForegroundService) this.target).getApplicationContext();
                E5.j_2.e(applicationContext2, "getApplicationContext(...)");
                ActivityTracker.record(tracker, applicationContext2, "motionEvaluation", false, false , "motionEvaluation", 12);
                ((BackgroundMonitoringForegroundService) this.target).handler.postDelayed(this, 300L);
                break;
            }
            case 1: {
                Object value = ((A4.a_2) target).b;
                break;
            }
            case 6: {
                ((U.j_2) target).getClass();
                throw new IllegalStateException("FragmentManager has not been attached to a host.");
            }
            case 20: {
                // The client reached through the target's b field has c() called with a message
                // that begins with the client's runtime class name.
                final n3.c gClient = ((o3.p_2) ((Q0.a_2) this.target).b).f;
                String className = gClient.getClass().getName();
                gClient.c(className.concat(" disconnecting because it was signed out."));
                break;
            }
            case 10: {
                c0.f_2 s = (c0.f_2) target;
                final ValueAnimator animator = s.u;
                final int val = s.v;
                // When v is 3 nothing happens, and any value other than 1 or 2 also exits; 1
                // cancels the running animator first, 2 goes straight on. v is then set to 3, so
                // later runs of this task return at once.
                if (val == 3) break;
                if (val == 1) {
                    animator.cancel();
                } else if (val != 2) {
                    break;
                }
                s.v = 3;

                // Restarting from the current animated value avoids a jump: a value of 0.6 makes
                // the animator run from 0.6 to 0 over 500 ms. getAnimatedValue must hold a float
                // here or the cast fails.
                float currentValue = (float) animator.getAnimatedValue();
                animator.setFloatValues(currentValue, 0f);
                animator.setDuration(500);
                animator.start();
                break;
            }
            case 28: {
                v1.i_2 f = (v1.i_2) this.target;
                f.a.finish();
                break;
            }
            case 11: {
                final c0.r_2 itemAnimator = ((RecyclerView) this.target).I_3;
                if (itemAnimator == null) break;
                c0.b_2 anim = (c0.b_2) itemAnimator;
                final ArrayList pendingRemovals = anim.e;
                final ArrayList additionsList = anim.i;
                final ArrayList changesList = anim.k;
                final ArrayList movesList = anim.j;

                final boolean removalsEmpty = pendingRemovals.isEmpty();
                final ArrayList pendingMoves = anim.g;
                final boolean movesEmpty = pendingMoves.isEmpty();
                final ArrayList pendingChanges = anim.h;
                final boolean changesEmpty = pendingChanges.isEmpty();
                final ArrayList pendingAdditions = anim.f;
                final boolean additionsEmpty = pendingAdditions.isEmpty();
                // Nothing happens when the RecyclerView has no item animator or when all four
                // pending lists are empty; otherwise each non-empty group is copied into a new
                // list, the copy is added to its batch list and the pending list is cleared before
                // the copy is processed.
                if (!removalsEmpty || !movesEmpty || !additionsEmpty || !changesEmpty) {
                    for (final Object holder : pendingRemovals) {
                        holder.getClass();
                        throw new ClassCastException();
                    }
                    pendingRemovals.clear();

                    if (!movesEmpty) {
                        ArrayList moves = new ArrayList<>();
                        moves.addAll(pendingMoves);
                        movesList.add(moves);
                        pendingMoves.clear();
                        if (!removalsEmpty) {
                            E5.i_2.u(moves.get(0));
                            throw null;
                        }
                        for (final Object move : moves) {
                            E5.i_2.u(move);
                            throw null;
                        }
                        moves.clear();
                        movesList.remove(moves);
                    }

                    if (!changesEmpty) {
                        final ArrayList changes = new ArrayList<>();
                        changes.addAll(pendingChanges);
                        changesList.add(changes);
                        pendingChanges.clear();
                        if (!removalsEmpty) {
                            E5.i_2.u(changes.get(0));
                            throw null;
                        } else if (changes.size() > 0) {
                            E5.i_2.u(changes.get(0));
                            throw null;
                        } else {
                            changes.clear();
                            changesList.remove(changes);
                        }
                    }

                    if (!additionsEmpty) {
                        ArrayList additions = new ArrayList<>();
                        additions.addAll(pendingAdditions);
                        additionsList.add(additions);
                        pendingAdditions.clear();

                        if (!removalsEmpty || !movesEmpty || !changesEmpty) {
                            Math.max(!movesEmpty ? anim.c : 0L, !changesEmpty ? anim.d : 0L);
                            additions.get(0).getClass();
                            throw new ClassCastException();
                        } else {
                            for (final Object holder : additions) {
                                holder.getClass();
                                throw new ClassCastException();
                            }
                            additions.clear();
                            additionsList.remove(additions);
                        }
                    }
                }
                break;
            }
            case 4:
                ((U.c) target).k.getClass();
                break;
            case 3: {
                final L.d_2 state = (L.d_2)target;
                final A_2 listView = state.c;
                final L.a_2 scroller = state.a;
                // Nothing runs unless o is set. On the first pass after m is set, the scroller's e
                // and f get the current animation time, g becomes -1 and h becomes 0.5.
                if (state.o) {
                    if (state.m) {
                        state.m = false;
                        long startTime = scroller.e = AnimationUtils.currentAnimationTimeMillis();
                        scroller.g = -1L;
                        scroller.f = startTime;
                        scroller.h = 0.5F;
                    }
                    // The scroll continues while g is not positive, or the current time is at most
                    // i ms past g, and state.e() also returns true; otherwise o is cleared and no
                    // further frame is posted, which ends the loop.
                    if ((scroller.g <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scroller.g + (long) scroller.i) && state.e()) {
                        // While n is set, a single ACTION_CANCEL event stamped with the current
                        // uptime is passed to the list's onTouchEvent and then recycled; n is
                        // cleared first, so this happens once.
                        if (state.n) {
                            state.n = false;
                            long now = SystemClock.uptimeMillis();
                            MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                            listView.onTouchEvent(e);
                            e.recycle();
                        }
                        // f must be non-zero, as the reset above makes it; a 0 means the step
                        // below has no start time, so it throws instead.
                        if (scroller.f == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long animTime = AnimationUtils.currentAnimationTimeMillis();
                        float timeProgress  = scroller.a(animTime);
                        long delta          = animTime - scroller.f;

                        scroller.f = animTime;
                        // Pixels are elapsed ms times 4p(1-p) times d, where p is the value from
                        // a(animTime): p 0.5 gives a factor of 1, so 16 ms with d 2.0 scrolls 32
                        // px, while p 0 or 1 scrolls nothing. The int cast truncates toward zero.
                        final int totalPixels = (int) (delta * (timeProgress * 4.0F + -4.0F * timeProgress * timeProgress) * scroller.d);
                        state.q.scrollListBy(totalPixels);
                        // The task reposts itself for the next animation frame, so one instance
                        // drives the whole scroll until the check above clears o.
                        listView.postOnAnimation(this);
                    } else {
                        state.o = false;
                    }
                }
                break;
            }
            case 2:
                try {
                    I0.l_2.p((I0.l_2) target);
                } catch (Exception e2) {
                    E1.b_2.b(e2);
                }
                break;
            case 14:
                ((Activity) target).finish();
                break;
            case 16:
                ((A_2) target).m = null;
                ((A_2) target).drawableStateChanged();
                break;
            case 23:
                ((PayResultActivity) target).finish();
                break;
            case 17: {
                ActionMenuView view = ((Toolbar) target).a;
                if (view != null) {
                    m.h_2 x = view.x;
                    if (x != null) {
                        x.j();
                    }
                }
                break;
            }
            case 24: {
                // The write happens only when all twelve counters sum to more than 0; each column
                // below takes its own group of four counters: l, m, r and s; n, o, t and u; p, q,
                // v and w.
                int sum0 = q6.a_2.l + q6.a_2.m + q6.a_2.r;
                int sum1 = q6.a_2.n + q6.a_2.o + q6.a_2.t + q6.a_2.u;
                int sum2 = q6.a_2.p + q6.a_2.q + q6.a_2.v + q6.a_2.w;
                if ((sum0 + q6.a_2.s + sum1 + sum2) > 0) {
                    ContentValues[] values = new ContentValues[1];
                    ContentValues content = new ContentValues();
                    values[0] = content;
                    // Each column value is computed by q6.a_2.b from the target and one group of
                    // four counters.
                    content.put("oaid", q6.a_2.b((q6.a_2) this.target, q6.a_2.l, q6.a_2.m, q6.a_2.r, q6.a_2.s));
                    content.put("vaid", q6.a_2.b((q6.a_2) this.target, q6.a_2.n, q6.a_2.o, q6.a_2.t, q6.a_2.u));
                    content.put("aaid", q6.a_2.b((q6.a_2) this.target, q6.a_2.p, q6.a_2.q, q6.a_2.v, q6.a_2.w));

                    c3.a_2 idStore = q6.a_2.k;
                    idStore.getClass();
                    Uri CONTENT_URI = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/STATISTICS_vivo");
                    if (CONTENT_URI != null) {
                        try {
                            int insert = idStore.a.getContentResolver().bulkInsert(CONTENT_URI, values);
                            Log.d("VMS_SDK_DB", "insert:" + insert);
                        } catch (Exception e) {
                            Log.e("VMS_SDK_DB", "return insert is error");
                        }
                    }
                    // All twelve counters are zeroed after every attempt, including an insert that
                    // failed and was only logged, so the counts from a failed write are dropped,
                    // not retried.
                    q6.a_2.q = 0;
                    q6.a_2.p = 0;
                    q6.a_2.o = 0;
                    q6.a_2.n = 0;
                    q6.a_2.m = 0;
                    q6.a_2.l = 0;
                    q6.a_2.w = 0;
                    q6.a_2.v = 0;
                    q6.a_2.u = 0;
                    q6.a_2.t = 0;
                    q6.a_2.s = 0;
                    q6.a_2.r = 0;
                }
                break;
            }
            case 25: {
                J_2 switchState = (J_2) target;
                // A c of 0 takes the background path and any other value the foreground path. b is
                // set true on the foreground path and false on the background one, and each path
                // runs only when b holds the other value, so repeated runs with the same c notify
                // nobody.
                if (switchState.c == 0) {
                    if (switchState.b) {
                        switchState.b = false;
                        ArrayList listeners = switchState.a;
                        int size = listeners.size();
                        // The list size is read once before the loop. Each listener sits in its
                        // own try, so a failing callback is logged and the rest are still called.
                        for (int index = 0; index < size; index++) {
                            O_2 listener = (O_2) listeners.get(index);
                            try {
                                listener.a.getClass();
                                a0_2.i("MobclickRT", "[ncc]: App switched to background");
                            } catch (Throwable th) {
                                a0_2.g("MobclickRT", "[ncc]: Error in onSwitchBackground callback: " + th.getMessage());
                            }
                        }
                    }
                } else if (!switchState.b) {
                    switchState.b = true;
                    ArrayList listeners = switchState.a;
                    int size = listeners.size();
                    for (int index = 0; index < size; index++) {
                        O_2 listener = (O_2) listeners.get(index);
                        try {
                            listener.a();
                        } catch (Throwable th) {
                            a0_2.g("MobclickRT", "[ncc]: Error in onSwitchForeground callback: " + th.getMessage());
                        }
                    }
                }
                break;
            }
            case 7: {
                Object obj;
                // The pending value is taken and the slot reset to the static V.t_2.i under the
                // lock, so another value can be stored there while this dispatch goes on.
                synchronized (((V.t_2) this.target).a) {
                    obj = ((V.t_2) this.target).d;
                    ((V.t_2) this.target).d = V.t_2.i;
                }
                final V.t_2 liveData = (V.t_2) this.target;
                n.a_2.d().f.getClass();
                // The check needs the main thread; off it, the method throws after the pending
                // slot was already reset but before e or c change.
                if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
                    throw new IllegalStateException(e5.l_2.o("Cannot invoke ", "setValue", " on a background thread"));
                }
                liveData.e++;
                liveData.c = obj;
                // f guards against re-entrant dispatch: if a dispatch is already underway, only g
                // is set. The running loop sees g, leaves its observer walk and starts over, so
                // every observer then gets the newest value. For example, an observer that sets a
                // value during its callback makes the outer loop run a second full pass.
                if(!liveData.f) {
                    liveData.f = true;
                    while (true) {
                        liveData.g = false;
                        final o.f_2 observers = liveData.b;
                        observers.getClass();

                        final o.d_2 iterator = new o.d_2(observers);
                        observers.c.put(iterator, Boolean.FALSE);
                        while (iterator.hasNext()) {
                            liveData.a((V.s_2) ((Map.Entry) iterator.next()).getValue());
                            if (liveData.g) {
                                break;
                            }
                        }
                        if (liveData.g) continue;
                        liveData.f = false;
                        break;
                    }
                } else {
                    liveData.g = true;
                }
                break;
            }
            case 26: {
                // activation stays null when the request returns no bytes or any step throws; it
                // is passed on below either way.
                JSONObject activation = null;
                try {
                    byte[] byteArray = M_2.i("https://ulogs.umeng.com/push_cloud_activation", (String) this.target);
                    if (byteArray != null) {
                        JSONObject config = new JSONObject(new String(byteArray));
                        activation = new JSONObject();
                        try {
                            activation.put("config", config);
                        } catch (Throwable th2) {
                        }
                    }
                } catch (Throwable th) {
                }
                // This runs whether or not the request succeeded, with code 102 and the possibly
                // null activation object.
                M_2.d((Context) D4.a_2.a.b, 102, T_2.a, activation);
                break;
            }
            case 27:
                this.onEnterBackground();
                break;
            case 12:
                ((StaggeredGridLayoutManager) target).J();
                break;
            case 19:
                ((o3.p_2) target).h();
                break;
            case 22:
                throw null;
            case 13: {
                d0.m_2 tracker = (d0.m_2) this.target;
                // The read lock covers only the query; the finally unlocks it even on the early
                // return, and observers are notified after it is released.
                Lock readLock = tracker.a.h.readLock();
                E5.j_2.e(readLock, "readWriteLock.readLock()");
                readLock.lock();
                Set invalidatedIds;
                try {
                    // The work runs only when tracker.a() is true, f switches atomically from true
                    // to false, and y() on the database is false. Because of compareAndSet, only
                    // one of several concurrent runs passes each time f has been set to true;
                    // every other case returns without notifying.
                    if (tracker.a() && tracker.f.compareAndSet(true, false)
                            && !tracker.a.h().D().y()) {

                        i0.c db = tracker.a.h().D();
                        // The query runs between b() and e(); K() is reached only when the query
                        // returns normally, and e() runs either way.
                        db.b();
                        try {
                            invalidatedIds = queryInvalidatedTableIds();
                            db.K();
                        } finally {
                            db.e();
                        }
                    } else {
                        return;
                    }
                } catch (IllegalStateException | SQLiteException ex2) {
                    // On these errors invalidatedIds becomes s5.t_2.a, and execution continues
                    // past the lock release to the check below.
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", ex2);
                    invalidatedIds = s5.t_2.a;
                } finally {
                    readLock.unlock();
                }

                // Each registered entry gets the same id set, and the walk over the map holds the
                // map's lock.
                if (!invalidatedIds.isEmpty()) {
                    synchronized (tracker.j) {
                        o.b_2 entries = (o.b_2) tracker.j.iterator();
                        while (entries.hasNext()) {
                            ((d0.l_2) ((Map.Entry) entries.next()).getValue()).a(invalidatedIds);
                        }
                    }
                }
                break;
            }
            case 5: {
                U.d_2 fragment = (U.d_2) target;
                if (fragment.d != null) {
                    if (fragment.d == null) {
                        I0.m_2 animationInfo = new I0.m_2();
                        Object defaultTransition = U.d_2.j;
                        animationInfo.a = defaultTransition;
                        animationInfo.b = defaultTransition;
                        animationInfo.c_3 = defaultTransition;
                        fragment.d = animationInfo;
                    }
                    fragment.d.getClass();
                }
                break;
            }
            // Reached for kind 8 and any kind outside the listed cases; target must be a View.
            default:
                ((View) target).setEnabled(true);
                break;
        }
    }

    /**
     * Only the JSON text is stored, so kind 26 sends the config as it was when the task was built,
     * even if the object changes later.
     */
    public DispatchTask(final JSONObject config) {
        kind = 26;
        target = config.toString();
    }

    /**
     * The caller must pair kind with a target of the type run() casts to for that kind.
     */
    public DispatchTask(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    public DispatchTask(final o3.m_2 client, final E.h_2 dispatchProxyTask) {
        kind = 22;
        this.target = dispatchProxyTask;
    }

    public DispatchTask(A4.a_2 source, int index) {
        kind = 1;
        this.target = source;
    }

    /**
     * The work runs only when the target's a and b are both true; a is cleared first, so a second
     * call takes the else branch and logs that the app is still in the foreground.
     */
    private void onEnterBackground() {
        final M0_2 versionChecker = ((M0_2)target);
        if (versionChecker.a && versionChecker.b) {
            versionChecker.a = false;
            a0_2.i("MobclickRT", "--->>> went background.");
            // size() is read again on each pass, and every listener runs the same check below.
            for (int index = 0; index<versionChecker.d.size(); index++) {
                final p4.e_2 onSwitchListener = (p4.e_2) (N0_2) versionChecker.d.get(index);
                onSwitchListener.getClass();
                a0_2.i("MobclickRT", "--->>> onIntoBackground triggered.");
                boolean trafficConfig;
                // x4.b_2.b is read under the x4.b_2.c_3 lock; while it is false, this listener
                // does nothing more.
                synchronized (x4.b_2.c_3) {
                    trafficConfig = x4.b_2.b;
                }
                if (trafficConfig) {
                    // With the header flag set, the send starts only when z4.d_2.b(8210) is false,
                    // using the static context p4.e_2.m; with the flag unset, only a log line is
                    // written.
                    if (x4.b_2.d("header_ekv_send_on_exit")) {
                            if (!z4.d_2.b(8210)) {
                                a0_2.i("MobclickRT", "--->>> 退出时发送策略 被触发！");
                                Context applicationContext = p4.e_2.m;
                                p4.b_2.d(applicationContext);
                                z4.d_2.e(applicationContext, 8210, p4.c.a, null);
                            }
                    } else
                    {
                        a0_2.i("MobclickRT", "--->>> 退出发送策略: 云控控制字关闭。功能不生效");
                    }
                }
            }
        } else {
            a0_2.i("MobclickRT", "--->>> still foreground.");
        }
    }

    /**
     * Connectivity is checked only when possible. A null context, a missing ConnectivityManager,
     * an ungranted permission or any exception all leave isConnected true; only a granted
     * permission with no active network, or a network that is not connected, blocks the request.
     */
    public void requestAudidIfNetworkAvailable() {
        boolean isConnected = true;
        final Context context = (Context) target;
        if (context != null) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    int permissionState = context.getPackageManager()
                            .checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                                    context.getPackageName());
                    if (permissionState == PackageManager.PERMISSION_GRANTED) {
                        NetworkInfo network = connectivityManager.getActiveNetworkInfo();
                        if (network != null) {
                            isConnected = network.isConnected();
                        } else {
                            isConnected = false;
                        }
                    }
                } else {
                    isConnected = true;
                }
            } catch (Exception ex) {
                isConnected = true;
            }
        }

        // running is cleared again after the call even if requestAudid throws, because the
        // throwable is swallowed first.
        if (isConnected && !this.running) {
            this.running = true;
            try {
                requestAudid();
            } catch (Throwable thr) {
            }
            this.running = false;
        }
    }

    /**
     * The method builds an encoded payload from the device utdid, posts it with signed headers,
     * adjusts the local clock offset from the server's timestamp, and passes the collected result
     * to com.ta.utdid2.device.e_2.a. An empty payload returns before that call, but a failed
     * connection still reaches it with the default fields.
     */
    public static void requestAudid() {
        try {
            String utdid = com.ta.utdid2.device.a_2.a().m();
            String payload;
            // With no utdid there is no payload, and the empty check below ends the method.
            if (TextUtils.isEmpty(utdid)) {
                payload = null;
            } else {
                m4.a_2 holder = m4.a_2.c;
                Context context = holder.a;
                String dataString;
                // Without a context the data string is empty, which also gives an empty payload.
                if (context == null) {
                    dataString = "";
                } else {
                    // The timestamp is local time plus the offset in holder.b, the same offset
                    // that the server reply can correct below.
                    String timestamp = "" + (System.currentTimeMillis() + holder.b);
                    String appName = context.getPackageName();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("audid", "");
                    params.put("utdid", utdid);
                    params.put("appkey", "");
                    params.put("appName", appName);
                    Map generalHeader = com.ta.utdid2.a.a.d_2.a(params);
                    dataString = com.ta.utdid2.a.a.d_2.e("{\"type\":\"audid\",\"timestamp\":" + timestamp
                            + ",\"data\":" + new JSONObject(generalHeader).toString() + "}");
                }

                if (!TextUtils.isEmpty(dataString)) {
                    try {
                        // The bytes go through o4.a_2.e and are then encoded with flag 2; any
                        // failure leaves an empty payload, which ends the method.
                        payload = new String(com.ta.utdid2.a.a.a_2.encode(o4.a_2.e(dataString.getBytes()), 2), "UTF-8");
                    } catch (Exception e) {
                        payload = "";
                    }
                } else {
                    payload = "";
                }
            }
            if (TextUtils.isEmpty(payload)) {
                return;
            }

            // These defaults are reported when the request cannot be made or a field cannot be
            // read: time 0, an empty signature and no body.
            n4.a_2 audidResult = new n4.a_2();
            audidResult.a = 0L;
            audidResult.b = "";
            audidResult.c = null;
            // Every break request skips the rest of the network code and goes straight to
            // reporting audidResult.
            request:
            if (!TextUtils.isEmpty("https://mpush-api.aliyun.com/v2.0/a/audid/req/")) {
                HttpURLConnection httpUrlConnection;
                try {
                    URL url = new URL("https://mpush-api.aliyun.com/v2.0/a/audid/req/");
                    if (TextUtils.isEmpty(url.getHost())) {
                        break request;
                    }
                    httpUrlConnection = (HttpURLConnection) TrackInstrument.trackHttpUrlConnection(url.openConnection());
                    // For HTTPS, the socket factory and hostname verifier are made only once,
                    // bound to the host of the URL in use at that moment, kept in static fields of
                    // n4.b_2, and reused by later calls.
                    if (httpUrlConnection instanceof HttpsURLConnection) {
                        if (n4.b_2.a == null) {
                            n4.e_2 socketFactory = new n4.e_2();
                            socketFactory.b = HttpsURLConnection.getDefaultHostnameVerifier();
                            socketFactory.a = url.getHost();
                            n4.b_2.a = socketFactory;
                        }
                        if (n4.b_2.b == null) {
                            n4.d_2 hostnameVerifier = new n4.d_2();
                            hostnameVerifier.a = url.getHost();
                            n4.b_2.b = hostnameVerifier;
                        }
                        ((HttpsURLConnection) httpUrlConnection).setSSLSocketFactory(n4.b_2.a);
                        ((HttpsURLConnection) httpUrlConnection).setHostnameVerifier(n4.b_2.b);
                    }
                    if (httpUrlConnection == null) {
                        break request;
                    }
                } catch (Throwable th) {
                    break request;
                }
                httpUrlConnection.setDoInput(true);
                httpUrlConnection.setDoOutput(true);
                try {
                    httpUrlConnection.setRequestMethod("POST");
                } catch (ProtocolException e) {
                    break request;
                }
                httpUrlConnection.setUseCaches(false);
                httpUrlConnection.setConnectTimeout(10000);
                httpUrlConnection.setReadTimeout(10000);
                httpUrlConnection.setInstanceFollowRedirects(true);

                httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpUrlConnection.setRequestProperty("Charset", "UTF-8");
                // The signature input is the package name if it is not empty, then the SDK version
                // string, the timestamp and the payload, joined in that order; it is passed
                // through o4.a_2.h and encoded with flag 2.
                StringBuilder signatureBuilder = new StringBuilder();
                httpUrlConnection.setRequestProperty("x-audid-appkey", "");
                // This context is not null here: a non-empty payload is only built when it was
                // set.
                String name = m4.a_2.c.a.getPackageName();
                try {
                    if (!TextUtils.isEmpty(name)) {
                        httpUrlConnection.setRequestProperty("x-audid-appname", URLEncoder.encode(name, "UTF-8"));
                        signatureBuilder.append(name);
                    }
                } catch (Exception e) {
                }
                httpUrlConnection.setRequestProperty("x-audid-sdk", "2.5.3-mini");
                signatureBuilder.append("2.5.3-mini");
                String currentTimeMillis = "" + (System.currentTimeMillis() + m4.a_2.c.b);
                httpUrlConnection.setRequestProperty("x-audid-timestamp", currentTimeMillis);
                signatureBuilder.append(currentTimeMillis);
                signatureBuilder.append(payload);
                httpUrlConnection.setRequestProperty("signature",
                        com.ta.utdid2.a.a.a_2.encodeToString(o4.a_2.h(signatureBuilder.toString()).getBytes(), 2));

                System.currentTimeMillis();
                DataOutputStream dataOutputStream = null;
                try {
                    httpUrlConnection.connect();
                    if (payload != null && payload.length() > 0) {
                        dataOutputStream = new DataOutputStream(httpUrlConnection.getOutputStream());
                        dataOutputStream.writeBytes(payload);
                        dataOutputStream.flush();
                    }
                } catch (Throwable th) {
                    // A failure to connect or send closes the stream and abandons the request, so
                    // only the defaults are reported.
                    System.currentTimeMillis();
                    if (dataOutputStream != null) {
                        try {
                            dataOutputStream.close();
                        } catch (IOException unused5) {
                        }
                    }
                    break request;
                }
                if (dataOutputStream != null) {
                    try {
                        dataOutputStream.close();
                    } catch (IOException unused4) {
                    }
                }
                try {
                    // getResponseCode waits for the reply, and its value is not used; the
                    // signature field becomes null if the header is absent.
                    httpUrlConnection.getResponseCode();
                    audidResult.b = httpUrlConnection.getHeaderField("signature");
                } catch (Exception e) {
                }
                try {
                    // A missing or non-numeric timestamp throws here, which leaves both the result
                    // time and the clock offset unchanged.
                    audidResult.a = Long.parseLong(httpUrlConnection.getHeaderField("x-audid-timestamp"));
                    m4.a_2 clock = m4.a_2.c;
                    long currentTimeCorrected = System.currentTimeMillis() + clock.b;
                    long serverTime = audidResult.a;
                    // Adopt the server clock when it drifts more than 30 minutes from the local one
                    if (serverTime > 0L && (serverTime > currentTimeCorrected + 1800000L || serverTime < currentTimeCorrected - 1800000L)) {
                        clock.b = serverTime - System.currentTimeMillis();
                    }
                } catch (Exception ee) {
                }
                System.currentTimeMillis();
                // The reply is read in 2048-byte chunks into memory, first from the input stream
                // and, if that read does not finish, from the error stream.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                DataInputStream dataInputStream = null;
                boolean readComplete = false;
                try {
                    try {
                        dataInputStream = new DataInputStream(httpUrlConnection.getInputStream());
                        while (true) {
                            int len = dataInputStream.read(buffer, 0, 2048);
                            if (len == -1) {
                                readComplete = true;
                                break;
                            }
                            outputStream.write(buffer, 0, len);
                        }
                    } catch (IOException e) {
                    }
                    // Fall back to the error stream when the response body could not be read
                    if (!readComplete) {
                        if (dataInputStream != null) {
                            try {
                                dataInputStream.close();
                            } catch (Exception e) {
                            }
                        }
                        try {
                            dataInputStream = new DataInputStream(httpUrlConnection.getErrorStream());
                            while (true) {
                                int len = dataInputStream.read(buffer, 0, 2048);
                                if (len == -1) {
                                    readComplete = true;
                                    break;
                                }
                                outputStream.write(buffer, 0, len);
                            }
                        } catch (Exception ignored) {
                        }
                    }
                } finally {
                    if (dataInputStream != null) {
                        try {
                            dataInputStream.close();
                        } catch (Exception e) {
                        }
                    }
                }
                // The body is kept only when a stream was read to its end and the buffer holds at
                // least one byte; otherwise c stays null.
                if (readComplete && outputStream.size() > 0) {
                    audidResult.c = outputStream.toByteArray();
                }
            }
            // This is reached whether the request succeeded or broke off early.
            com.ta.utdid2.device.e_2.a(audidResult);
        } catch (Throwable th) {
            // Any throwable, checked ones included, leaves unchanged through rethrow, so callers
            // see the original exception.
            throw rethrow(th);
        }
    }

    /**
     * The method reads the first-column ids of every log row flagged invalidated = 1. The cursor
     * is closed through C1.b_2.c, with the throwable passed in when reading fails, and the set is
     * converted by f6.d_2.c. Case 13 calls it between db.b() and db.e().
     */
    public t5.i_2 queryInvalidatedTableIds() {
        d0.m_2 room = (d0.m_2) target;
        final Cursor cursor = (Cursor) room.a.m(new Q0.c("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"));
        final t5.i_2 set = new t5.i_2();
        try {
            while (cursor.moveToNext()) {
                set.add(cursor.getInt(0));
            }
        } catch (Throwable th) {
            C1.b_2.c(cursor, th);
            throw th;
        }
        C1.b_2.c(cursor, null);
        t5.i_2 treeSet = f6.d_2.c(set);

        // When any id was found, room.h must be set, or the method throws; its a() is called
        // before the ids are returned.
        if (!treeSet.a.isEmpty()) {
            if (room.h == null) {
                throw new IllegalStateException("Required value was null.");
            }
            i0.j_2 n = room.h;
            if (n == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            n.a();
        }

        return treeSet;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked, so the original throwable is thrown as is;
        // the RuntimeException return type lets callers write throw rethrow(t) so that the
        // statement ends the method.
        throw (T) thrown;
    }
}
