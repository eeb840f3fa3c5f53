/*
 * Pairs an a_2 with a WebView so call can pass both to a static a_2 method picked by kind.
 */
package webview.tasks;

import android.webkit.WebView;

import com.tordenix.rum.capture.webview.instrumentation.a_2;
import com.tordenix.rum.capture.webview.instrumentation.b_2;

// Runs a WebView callback of the instrumentation, picked by kind
public final class WebViewTask implements b_2.a_2 {
  public final int kind;
  public final a_2 instrumentation;
  public final WebView webView;

  public WebViewTask(
      final a_2 instrumentation, final WebView webView, final int kind) {
    this.kind = kind;
    this.instrumentation = instrumentation;
    this.webView = webView;
  }

  @Override
  public final void call() {
    // Only kind 0 reaches a_2.f; any other value reaches a_2.g.
    switch (kind) {
      case 0:
        a_2.f(instrumentation, webView);
        break;
      default:
        a_2.g(instrumentation, webView);
    }
  }
}
