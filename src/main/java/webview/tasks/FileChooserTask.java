/*
 * Serves two roles over the same four untyped fields. As a b_2.b_3, it forwards them to a_2.z and
 * returns the result. As a ResultHandler, it passes them with the received result to w2.a. Which
 * role an instance can fill depends on what its creator stored.
 */
package webview.tasks;

import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.events.Subscriber;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.remote.log.w2;
import com.aliyun.emas.apm.settings.EventRule;

import com.tordenix.rum.capture.webview.instrumentation.a_2;
import com.tordenix.rum.capture.webview.instrumentation.b_2;

import tasks.ResultHandler;

// Runs the file chooser callback of the instrumentation, or hands a received EventRule to the
// log component
public final class FileChooserTask implements b_2.b_3, ResultHandler {
  public final Object arg1;
  public final Object arg2;
  public final Object arg3;
  public final Object arg4;

  public FileChooserTask(Object arg1, Object arg2, Object arg3, Object arg4) {
    this.arg1 = arg1;
    this.arg2 = arg2;
    this.arg3 = arg3;
    this.arg4 = arg4;
  }

  @Override
  public Object call_2() {
    // Each field is cast to its parameter type, so an instance built for the handler role throws
    // ClassCastException here.
    return a_2.z(
        (a_2) this.arg1,
        (WebView) this.arg2,
        (ValueCallback) this.arg3,
        (WebChromeClient.FileChooserParams) this.arg4);
  }

  @Override
  public void onResult(final Object result) {
    // The incoming result is cast to EventRule; a null result passes the cast unchanged.
    w2.a(
        (w2) this.arg1,
        (Subscriber) this.arg2,
        (ApmOptions) this.arg3,
        (Logger) this.arg4,
        (EventRule) result);
  }
}
