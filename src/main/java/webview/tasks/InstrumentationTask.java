/*
 * Binds an a_2 to a kind code: call_2 returns a value from a_2.q, p or u, and call runs a_2.b or
 * a_2.k, each chosen by kind.
 */
package webview.tasks;

import com.tordenix.rum.capture.webview.instrumentation.a_2;
import com.tordenix.rum.capture.webview.instrumentation.b_2;

// Runs one of the instrumentation's callbacks, picked by kind
public final class InstrumentationTask implements b_2.a_2, b_2.b_3 {

  public final int kind;
  public final a_2 instrumentation;

  public InstrumentationTask(final a_2 instrumentation, final int kind) {
    this.kind = kind;
    this.instrumentation = instrumentation;
  }

  @Override
  public Object call_2() {
    // Kinds 1 and 2 pick q and p; every other value, 0 included, falls to u.
    switch (kind) {
      case 1:
        return a_2.q(instrumentation);
      case 2:
        return a_2.p(instrumentation);
      default:
        return a_2.u(instrumentation);
    }
  }

  @Override
  public void call() {
    // Here only kind 0 reaches b, so kinds 1 and 2 run k.
    switch (kind) {
      case 0:
        a_2.b(instrumentation);
        break;
      default:
        a_2.k(instrumentation);
    }
  }
}
