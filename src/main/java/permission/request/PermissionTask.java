/*
 * One Runnable whose five Object slots are cast differently according to taskType. Type 0 makes a
 * delayed PermissionFlow.requestGroup call. Type 1 passes network-call details to a static method
 * on the target's class. Every other value runs a Block, stores SUCCESS or a FailureState in a
 * ResultHolder, and completes or fails a ResultFuture. taskType comes last in the constructor, so
 * callers must order the arguments for the case they intend. A mismatch shows up only as a
 * ClassCastException when run executes.
 */
package permission.request;

import checks.NullChecks;

import state.ResultHolder;

import http.HttpCall;
import http.HttpProtocol;

import android.app.Activity;
import android.os.Trace;

import apk.signing.PermissionCallback;

import com.velraria.oaid.OaidProvider;

import flow.PermissionFlow;

import functions.Block;

import futures.ResultFuture;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import tracing.TraceUtils;

import work.FailureState;
import work.OperationRunner;
import work.OperationState;
import work.OperationStates;

public final class PermissionTask implements Runnable {

    // selects which action this runnable performs
    public final int taskType;
    /**
     * Meaning depends on taskType. See the casts in run.
     */
    public final Object target, arg1, arg2, arg3, arg4;

    public PermissionTask(Object target, Object arg1, Object arg2, Object arg3, Object arg4, int taskType) {
        this.taskType = taskType;
        this.target = target;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.arg4 = arg4;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 1:
                com.tordenix.rum.android.sdk.a0.d_2.q((com.tordenix.rum.android.sdk.a0.d_2) target, (HttpCall) arg1, (InetSocketAddress) arg2, (Proxy) arg3, (HttpProtocol) arg4);
                break;
            case 0:
                // target holds the PermissionCheckTask, matching the order in which that class
                // builds this task.
                PermissionFlow.requestGroup((Activity) arg1, (List) arg2, (PermissionCallback) arg3, (OaidProvider) arg4, (PermissionCheckTask) target);
                break;
            default:
                OperationRunner runner = (OperationRunner) target;
                String label = (String) arg1;
                Block block = (Block) arg2;
                ResultHolder resultHolder = (ResultHolder) arg3;
                ResultFuture future = (ResultFuture) arg4;
                // Throws NullPointerException at once if target is null.
                runner.getClass();
                // Read once so that beginSection and endSection stay paired even if tracing is
                // toggled mid-run.
                boolean tracingEnabled = TraceUtils.isEnabled();
                try {
                    if (tracingEnabled) {
                        // label is null-checked only when tracing is on, then passed through
                        // TraceUtils.truncateLabel to name the section.
                        NullChecks.checkNotNull(label, "label");
                        Trace.beginSection(TraceUtils.truncateLabel(label));
                    }
                    try {
                        block.invoke();
                        OperationState success = OperationStates.SUCCESS;
                        resultHolder.set(success);
                        future.complete(success);
                        // The return still runs the finally block, so the trace section closes on
                        // success too.
                        return;
                    } catch (Throwable th) {
                        resultHolder.set(new FailureState(th));
                        future.fail(th);
                    }
                } finally {
                    if (tracingEnabled) {
                        Trace.endSection();
                    }
                }
        }

    }
}
