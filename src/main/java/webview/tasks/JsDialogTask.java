/*
 * Holds a target and four arguments whose meaning depends on which interface is used. As a
 * b_2.b_3, target is an a_2 and kind picks a_2.n, e or m. As a ContinuationCallback, target is an
 * Executor that receives a RequestTask built from the arguments and the supplied Completer.
 */
package webview.tasks;

import state.StateHolder;

import android.webkit.JsResult;
import android.webkit.WebView;

import java.util.concurrent.Executor;

import results.EmptyResult;
import futures.Completer;
import futures.ContinuationCallback;

import functions.Action;
import tracing.Tracer;

import permission.request.RequestTask;

import com.tordenix.rum.capture.webview.instrumentation.a_2;
import com.tordenix.rum.capture.webview.instrumentation.b_2;

// Runs a JS dialog callback of the instrumentation, or queues a task on the executor held in target
public final class JsDialogTask implements b_2.b_3, ContinuationCallback {
  public final int kind;
  public final Object target;
  public final Object arg1;
  public final String arg2;
  public final Object arg3;
  public final Object arg4;

  public JsDialogTask(
      final Object target,
      final Object arg1,
      final String arg2,
      final Object arg3,
      final Object arg4,
      final int kind) {
    this.kind = kind;
    this.target = target;
    this.arg1 = arg1;
    this.arg2 = arg2;
    this.arg3 = arg3;
    this.arg4 = arg4;
  }

  /**
   * Returns EmptyResult.INSTANCE right after queueing, without waiting for the task; the Completer
   * goes into the RequestTask, which is built with the fixed code 2.
   */
  @Override
  public Object resume(Completer completer) {
    ((Executor) this.target)
        .execute(
            new RequestTask(
                (Tracer) arg1,
                arg2,
                (Action) arg3,
                (StateHolder) arg4,
                completer,
                2));
    return EmptyResult.INSTANCE;
  }

  @Override
  public Object call_2() {
    // Kind 0 picks n and kind 1 picks e; any other kind, negatives included, picks m, all with the
    // same five casts.
    switch (kind) {
      case 0:
        return a_2.n((a_2) target, (WebView) arg1, arg2, (String) arg3, (JsResult) arg4);
      case 1:
        return a_2.e((a_2) target, (WebView) arg1, arg2, (String) arg3, (JsResult) arg4);
      default:
        return a_2.m((a_2) target, (WebView) arg1, arg2, (String) arg3, (JsResult) arg4);
    }
  }
}
