/*
 * Captures the seven values of a database quota event so call can pass them unchanged to a_2.c.
 */
package webview.tasks;

import android.webkit.WebStorage;

import com.tordenix.rum.capture.webview.instrumentation.a_2;
import com.tordenix.rum.capture.webview.instrumentation.b_2;

// Runs the exceeded database quota callback of the instrumentation
public final class QuotaTask implements b_2.a_2 {
  public final a_2 instrumentation;
  public final String url;
  public final String databaseIdentifier;
  public final long currentQuota;
  public final WebStorage.QuotaUpdater quotaUpdater;
  public final long totalQuota;
  public final long estimatedSize;

  /**
   * The parameters take estimatedSize before totalQuota, while the fields are declared the other
   * way round; swapping two longs still compiles, so callers must follow this parameter order.
   */
  public QuotaTask(
      a_2 instrumentation,
      String url,
      String databaseIdentifier,
      long currentQuota,
      long estimatedSize,
      long totalQuota,
      WebStorage.QuotaUpdater quotaUpdater) {
    this.instrumentation = instrumentation;
    this.url = url;
    this.databaseIdentifier = databaseIdentifier;
    this.currentQuota = currentQuota;
    this.estimatedSize = estimatedSize;
    this.totalQuota = totalQuota;
    this.quotaUpdater = quotaUpdater;
  }

  @Override
  public final void call() {
    // Values go out as currentQuota, estimatedSize, then totalQuota, following the constructor's
    // order rather than the field declarations.
    a_2.c(
        instrumentation,
        url,
        databaseIdentifier,
        currentQuota,
        estimatedSize,
        totalQuota,
        quotaUpdater);
  }
}
