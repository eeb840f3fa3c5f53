/*
 * Runs one of several queued jobs over three untyped arguments, chosen by a kind number: finishing
 * an executed work item, starting or cancelling work, rendering an app icon to Base64, running a
 * payment request, and completing a future from a guarded action. Branches that produce a result
 * for a caller do not call it directly but post a CallbackTask (kind 4, 21 or 22) to a handler or
 * the UI thread, so the callback runs there. The extra three-argument constructor fixes kind 14,
 * which reaches the default branch.
 */
package app.task;

import apk.signing.PlatformBridge;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import androidx.work.impl.WorkDatabase;

import com.tordenix.rum.android.sdk.a0.d_2;
import com.alipay.sdk.app.PayTask;
import com.aliyun.emas.apm.crash.b1_2;

import channel.ResultCallback;
import completion.CompletionSource;
import concurrent.Completer;
import concurrent.FutureHolder;
import core.Logger;
import core.WorkExtras;
import functions.Thunk;
import http.ConnectionEvent;
import http.HandshakeEvent;
import http.RequestEvent;
import http.ResponseEvent;
import http.Settings2;
import lang.Checks;
import lang.LambdaBase;
import model.WorkId;
import model.WorkLauncher;
import model.WorkSpecDao;
import ops.WorkCancel;
import outcome.Failure;
import plugin.IconPlugin;
import results.Results;
import spec.SpecIds;
import sql.BoundQuery;
import util.Action;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Arguments come first and kind last, the reverse of CallbackTask's constructor, which takes
     * kind first.
     */
    public DispatchTask(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // kind selects which of the bundled actions this task runs
        switch (this.kind) {
            case 0:
                WorkProcessor processor = (WorkProcessor) this.first;
                FutureHolder futureHolder = (FutureHolder) this.second;
                WorkRunner runner = (WorkRunner) this.third;
                boolean reschedule = true;
                // If the future fails or the wait is interrupted, reschedule stays true, so
                // listeners are asked to reschedule by default.
                try {
                    reschedule = (Boolean) futureHolder.future.get();
                } catch (InterruptedException | ExecutionException e) {
                    // keep the default of rescheduling
                }
                synchronized (processor.lock) {
                    WorkId workId = SpecIds.idOf(runner.spec);
                    String str = workId.workSpecId;
                    // The worker is removed only when the processor still maps this id to this
                    // very runner, so a different runner stored under the same id is left in
                    // place.
                    if (processor.getWorker(str) == runner) {
                        processor.removeWorker(str);
                    }
                    Logger.get().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + " " + str + " executed; reschedule = " + reschedule);
                    // Listeners learn the outcome under the same lock that CallbackTask kind 0
                    // holds for its no-reschedule notice.
                    Iterator it = processor.executionListeners.iterator();
                    while (it.hasNext()) {
                        ((ExecutionListener) it.next()).schedule(workId, reschedule);
                    }
                }
                return;
            case 1:
                WorkLauncher launcher = (WorkLauncher) this.first;
                WorkToken token = (WorkToken) this.second;
                WorkExtras extras = (WorkExtras) this.third;
                ((WorkProcessor) launcher.processor).startWork(token, extras);
                return;
            case 2:
                WorkDatabase workDatabase = (WorkDatabase) this.first;
                String str2 = (String) this.second;
                WorkController controller = (WorkController) this.third;
                WorkSpecDao dao = workDatabase.u();
                // Fetches ids of work specs linked to the given name whose state is not 2, 3 or 5;
                // the single bind slot is filled with the name.
                BoundQuery query = BoundQuery.acquire(1, "SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM workname WHERE name=?)");
                query.bindString(1, str2);
                WorkDatabase database = dao.database;
                database.b();
                Cursor cursor = database.m(query);
                ArrayList arrayList;
                // All ids are copied inside try, so the cursor is closed and the query released
                // before any cancel runs, even if reading a row throws.
                try {
                    arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        arrayList.add(cursor.getString(0));
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                // Each collected id is cancelled through the controller; an empty result cancels
                // nothing.
                Iterator it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    WorkCancel.cancel(controller, (String) it2.next());
                }
                return;
            case 3:
                IconPlugin iconPlugin = (IconPlugin) this.first;
                String str3 = (String) this.second;
                ResultCallback callback = (ResultCallback) this.third;
                Context context = iconPlugin.context;
                // Without a context the callback is never answered.
                if (context != null) {
                    Object obj;
                    try {
                        Drawable applicationIcon = context.getPackageManager().getApplicationIcon(str3);
                        Checks.notNullValue(applicationIcon, "getApplicationIcon(...)");
                        Bitmap bitmap;
                        // A bitmap drawable yields its bitmap directly; any other drawable is
                        // painted onto a new ARGB_8888 canvas of its intrinsic size.
                        if (applicationIcon instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) applicationIcon).getBitmap();
                            Checks.notNullValue(bitmap, "getBitmap(...)");
                        } else {
                            // A non-positive intrinsic size, such as -1 for a drawable that has
                            // none, becomes 1, so a 1 by 1 bitmap is made instead of createBitmap
                            // throwing on a zero or negative size.
                            bitmap = Bitmap.createBitmap(applicationIcon.getIntrinsicWidth() > 0 ? applicationIcon.getIntrinsicWidth() : 1, applicationIcon.getIntrinsicHeight() > 0 ? applicationIcon.getIntrinsicHeight() : 1, Bitmap.Config.ARGB_8888);
                            Checks.notNullValue(bitmap, "createBitmap(...)");
                            Canvas canvas = new Canvas(bitmap);
                            applicationIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            applicationIcon.draw(canvas);
                        }
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value 10 does not change the output.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 10, byteArrayOutputStream);
                        // Flag 2 is Base64.NO_WRAP, giving a single line without newlines.
                        String encodeToString = Base64.encodeToString(byteArrayOutputStream.toByteArray(), 2);
                        Checks.notNullValue(encodeToString, "encodeToString(...)");
                        obj = encodeToString;
                    } catch (Throwable th2) {
                        obj = Results.failure(th2);
                    }
                    if (obj instanceof Failure) {
                        obj = null;
                    }
                    String str4 = (String) obj;
                    // The result goes to the plugin's handler as CallbackTask kind 4, which calls
                    // success on that handler's thread.
                    iconPlugin.handler.post(new CallbackTask(4, callback, str4));
                }
                return;
            // Kinds 5 to 10 and 12 forward their three arguments unchanged to static helpers.
            case 5:
                d_2.p((d_2) this.first, (Settings2) this.second, (RequestEvent) this.third);
                return;
            case 6:
                d_2.v((d_2) this.first, (Settings2) this.second, (String) this.third);
                return;
            case 7:
                d_2.g((d_2) this.first, (Settings2) this.second, (ResponseEvent) this.third);
                return;
            case 8:
                d_2.i((d_2) this.first, (Settings2) this.second, (ConnectionEvent) this.third);
                return;
            case 9:
                d_2.o((d_2) this.first, (Settings2) this.second, (HandshakeEvent) this.third);
                return;
            case 10:
                b1_2.c((Callable) this.first, (Executor) this.second, (CompletionSource) this.third);
                return;
            case 11:
                PlatformBridge platformBridge = (PlatformBridge) this.first;
                String str5 = (String) this.second;
                ResultCallback callback2 = (ResultCallback) this.third;
                try {
                    // The returned map is copied into a HashMap so a platform entry set to android
                    // can be added before it is sent back.
                    HashMap hashMap = new HashMap(new PayTask((Activity) platformBridge.target).payV2(str5, true));
                    hashMap.put("platform", "android");
                    Activity activity = (Activity) platformBridge.target;
                    // Success and failure both return through runOnUiThread, as CallbackTask kind
                    // 21 with the map or kind 22 with the throwable.
                    activity.runOnUiThread(new CallbackTask(21, callback2, hashMap));
                    return;
                } catch (Throwable th3) {
                    Activity activity2 = (Activity) platformBridge.target;
                    activity2.runOnUiThread(new CallbackTask(22, callback2, th3));
                    return;
                }
            case 12:
                com.aliyun.emas.apm.performance.q.c((com.aliyun.emas.apm.performance.q) this.first, (com.aliyun.emas.apm.performance.d_2) this.second, (com.aliyun.emas.apm.performance.o_2) this.third);
                return;
            case 13:
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.first;
                Completer completer3 = (Completer) this.second;
                Action action = (Action) this.third;
                // When the flag is already set the action is skipped and the completer is left
                // untouched; otherwise it completes with null on success or with the thrown
                // exception.
                if (!atomicBoolean.get()) {
                    try {
                        action.invoke();
                        completer3.set(null);
                        return;
                    } catch (Throwable th4) {
                        completer3.setException(th4);
                        return;
                    }
                }
                return;
            default:
                // Reached by kind 14 from the constructor below; works like kind 13, but the
                // completer receives the thunk's return value.
                AtomicBoolean atomicBoolean2 = (AtomicBoolean) this.first;
                Completer completer4 = (Completer) this.second;
                LambdaBase lambda = (LambdaBase) this.third;
                if (!atomicBoolean2.get()) {
                    try {
                        completer4.set(((Thunk) lambda).invoke());
                        return;
                    } catch (Throwable th5) {
                        completer4.setException(th5);
                        return;
                    }
                }
                return;
        }
    }

    /**
     * Fixes kind 14 and stores the thunk as a LambdaBase, which the default branch casts back to
     * Thunk.
     */
    public DispatchTask(AtomicBoolean atomicBoolean, Completer completer, Thunk thunk) {
        this.kind = 14;
        this.first = atomicBoolean;
        this.second = completer;
        this.third = (LambdaBase) thunk;
    }
}
