/*
 * Stores one call's arguments so call can forward them to a static a_2 method chosen by kind,
 * casting each argument back to its parameter type.
 */
package webview.tasks;

import android.view.View;
import android.webkit.WebChromeClient;

import com.tordenix.rum.capture.webview.instrumentation.a_2;
import com.tordenix.rum.capture.webview.instrumentation.b_2;

// Runs the custom view or the console message callback of the instrumentation, picked by kind
public final class CustomViewTask implements b_2.a_2 {
  public final int kind;
  public final a_2 instrumentation;
  public final Object arg1;
  public final int number;
  public final Object arg3;

  public CustomViewTask(
      a_2 instrumentation,
      Object arg1,
      int number,
      Object arg3,
      final int kind) {
    this.kind = kind;
    this.instrumentation = instrumentation;
    this.arg1 = arg1;
    this.number = number;
    this.arg3 = arg3;
  }

  @Override
  public final void call() {
    // Only kind 0 goes to a_2.i with a View and a CustomViewCallback; any other kind goes to a_2.l
    // with two Strings, so arg1 and arg3 must match the chosen kind or a ClassCastException
    // follows.
    switch (kind) {
      case 0:
        a_2.i(instrumentation, (View) arg1, number, (WebChromeClient.CustomViewCallback) arg3);
        break;
      default:
        a_2.l(instrumentation, (String) arg1, number, (String) arg3);
    }
  }
}
