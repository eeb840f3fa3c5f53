/*
 * Pairs an a_2 with a PermissionRequest so call can hand both to one static a_2 method.
 */
package webview.tasks;

import android.webkit.PermissionRequest;

import com.tordenix.rum.capture.webview.instrumentation.a_2;
import com.tordenix.rum.capture.webview.instrumentation.b_2;

// Runs a permission request callback of the instrumentation, picked by kind
public final class PermissionTask implements b_2.a_2 {
  public final int kind;
  public final a_2 instrumentation;
  public final PermissionRequest request;

  public PermissionTask(
      final a_2 instrumentation, final PermissionRequest request, final int kind) {
    this.kind = kind;
    this.instrumentation = instrumentation;
    this.request = request;
  }

  @Override
  public final void call() {
    // Only kind 0 goes to a_2.j; every other kind, not just 1, goes to a_2.o.
    switch (kind) {
      case 0:
        a_2.j(instrumentation, request);
        break;
      default:
        a_2.o(instrumentation, request);
    }
  }
}
