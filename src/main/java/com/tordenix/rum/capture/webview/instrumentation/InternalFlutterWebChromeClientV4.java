/*
 * Adapts the webview_flutter plugin's SecureWebChromeClient so that each WebChromeClient callback
 * it overrides is handed to a ChromeEventDispatcher instead of running directly. Each override
 * passes its own arguments together with a lambda bound to a private callSuper helper. That lambda
 * is the only route from the dispatcher back to the plugin superclass's behavior for the event.
 * The dispatcher is built once in the constructor and is the only state, shared by every callback,
 * and value-returning callbacks return exactly what the dispatcher method gives back.
 */
package com.tordenix.rum.capture.webview.instrumentation;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.tordenix.rum.android.sdk.hook.RumWebViewHook;

import io.flutter.plugins.webviewflutter.WebChromeClientProxyApi;

/**
 * Extending the plugin's SecureWebChromeClient makes instances assignable where that type is
 * required, which RumWebChromeClient, extending plain WebChromeClient, is not; being
 * package-private, it can only be constructed from this package.
 */
class InternalFlutterWebChromeClientV4 extends WebChromeClientProxyApi.SecureWebChromeClient implements RumWebViewHook {
  /**
   * The wrapped WebChromeClient has no field of its own here; it reaches this class only inside
   * this dispatcher.
   */
  private final ChromeEventDispatcher delegate;

  /**
   * The parameter named delegate is a WebChromeClient and shadows the field; it goes into the new
   * dispatcher together with the agent and is not stored itself.
   */
  public InternalFlutterWebChromeClientV4(RumAgent agent, WebChromeClient delegate) {
    this.delegate = new ChromeEventDispatcher(agent, delegate);
  }

  @Override
  public Bitmap getDefaultVideoPoster() {
    // Hands over the helper rather than this::getDefaultVideoPoster, because calling the public
    // method on this would dispatch back into this override and recurse; the helper reaches the
    // superclass through super.
    return delegate.a(this::callSuperDefaultVideoPoster);
  }

  @Override
  public View getVideoLoadingProgressView() {
    // Same shape as getDefaultVideoPoster, a no-argument lambda with a result, but it goes to the
    // dispatcher's b while that one goes to a; keep each pairing when editing.
    return delegate.b(this::callSuperVideoLoadingProgressView);
  }

  @Override
  public void getVisitedHistory(ValueCallback<String[]> callback) {
    delegate.a(callback, () -> callSuperVisitedHistory(callback));
  }

  @Override
  public void onCloseWindow(WebView window) {
    delegate.a(window, () -> callSuperCloseWindow(window));
  }

  @Override
  public void onConsoleMessage(String message, int lineNumber, String sourceID) {
    // Legacy three-argument console callback with no result, separate from the ConsoleMessage
    // overload further down, which returns a boolean from its own dispatcher call.
    delegate.a(message, lineNumber, sourceID, () -> callSuperConsoleMessage(message, lineNumber, sourceID));
  }

  @Override
  public boolean onCreateWindow(
      WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
    // The dispatcher's boolean goes straight back to WebView; under the platform contract, true
    // means the app will create the window and send resultMsg, false declines it.
    return delegate.a(view, isDialog, isUserGesture, resultMsg,
      () -> callSuperCreateWindow(view, isDialog, isUserGesture, resultMsg));
  }

  @Override
  public void onExceededDatabaseQuota(
      String url,
      String databaseIdentifier,
      long currentQuota,
      long estimatedSize,
      long totalUsedQuota,
      WebStorage.QuotaUpdater quotaUpdater) {
    // The three quota numbers, the identifiers and the updater are passed unchanged both to the
    // dispatcher and inside the lambda, so the superclass sees the same values the dispatcher
    // does.
    delegate.a(url, databaseIdentifier, currentQuota, estimatedSize,
      totalUsedQuota, quotaUpdater,
      () -> callSuperExceededDatabaseQuota(url, databaseIdentifier, currentQuota,
        estimatedSize, totalUsedQuota, quotaUpdater));
  }

  @Override
  public void onGeolocationPermissionsHidePrompt() {
    // No arguments and no result: the helper reference fits a lambda without a return value,
    // unlike getDefaultVideoPoster's, even though both calls use a.
    delegate.a(this::callSuperGeolocationPermissionsHidePrompt);
  }

  @Override
  public void onGeolocationPermissionsShowPrompt(
      String origin, GeolocationPermissions.Callback callback) {
    delegate.a(origin, callback, () -> callSuperGeolocationPermissionsShowPrompt(origin, callback));
  }

  @Override
  public void onHideCustomView() {
    delegate.b(this::callSuperHideCustomView);
  }

  @Override
  public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
    // onJsAlert, onJsBeforeUnload and onJsConfirm pass identical argument types and go to the
    // dispatcher's a, b and c; the letter alone keeps the three dialogs apart, so keep each
    // pairing when editing.
    return delegate.a(view, url, message, result,
      () -> callSuperJsAlert(view, url, message, result));
  }

  @Override
  public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
    return delegate.b(view, url, message, result,
      () -> callSuperJsBeforeUnload(view, url, message, result));
  }

  @Override
  public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
    return delegate.c(view, url, message, result,
      () -> callSuperJsConfirm(view, url, message, result));
  }

  @Override
  public boolean onJsPrompt(
      WebView view, String url, String message, String defaultValue, JsPromptResult result) {
    // defaultValue and the JsPromptResult set this argument list apart from the other three dialog
    // callbacks.
    return delegate.a(view, url, message, defaultValue, result,
      () -> callSuperJsPrompt(view, url, message, defaultValue, result));
  }

  @Override
  public boolean onJsTimeout() {
    // No arguments and a boolean result; it uses c, alongside a and b for the no-argument
    // callbacks that return a Bitmap and a View.
    return delegate.c(this::callSuperJsTimeout);
  }

  @Override
  public void onPermissionRequest(PermissionRequest request) {
    delegate.a(request, () -> callSuperPermissionRequest(request));
  }

  @Override
  public void onPermissionRequestCanceled(PermissionRequest request) {
    delegate.b(request, () -> callSuperPermissionRequestCanceled(request));
  }

  @Override
  public void onProgressChanged(WebView view, int newProgress) {
    delegate.a(view, newProgress, () -> callSuperProgressChanged(view, newProgress));
  }

  @Override
  public void onReceivedIcon(WebView view, Bitmap icon) {
    delegate.a(view, icon, () -> callSuperReceivedIcon(view, icon));
  }

  @Override
  public void onReceivedTitle(WebView view, String title) {
    delegate.a(view, title, () -> callSuperReceivedTitle(view, title));
  }

  @Override
  public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
    delegate.a(view, url, precomposed, () -> callSuperReceivedTouchIconUrl(view, url, precomposed));
  }

  @Override
  public void onRequestFocus(WebView view) {
    delegate.b(view, () -> callSuperRequestFocus(view));
  }

  @Override
  public void onShowCustomView(View view, CustomViewCallback callback) {
    // Two onShowCustomView overloads exist; this one and the orientation variant each bind their
    // own callSuperShowCustomView overload, which the compiler picks from the argument list.
    delegate.a(view, callback, () -> callSuperShowCustomView(view, callback));
  }

  @Override
  public boolean onShowFileChooser(
      WebView webView,
      ValueCallback<Uri[]> filePathCallback,
      WebChromeClient.FileChooserParams fileChooserParams) {
    return delegate.a(webView, filePathCallback, fileChooserParams,
      () -> callSuperShowFileChooser(webView, filePathCallback, fileChooserParams));
  }

  @Override
  public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    // Returns the dispatcher's boolean for the ConsoleMessage form, a separate path from the
    // three-argument onConsoleMessage above.
    return delegate.a(consoleMessage, () -> callSuperConsoleMessageObject(consoleMessage));
  }

  @Override
  public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
    delegate.a(view, requestedOrientation, callback,
      () -> callSuperShowCustomView(view, requestedOrientation, callback));
  }

  /**
   * Each helper only calls the superclass method with the same arguments and returns its result;
   * since super is reachable only from code inside this class, these helpers, bound in the
   * overrides' lambdas, are how the dispatcher can run the plugin superclass's behavior.
   */
  private Bitmap callSuperDefaultVideoPoster() {
    return super.getDefaultVideoPoster();
  }
  private View callSuperVideoLoadingProgressView() {
    return super.getVideoLoadingProgressView();
  }
  private void callSuperVisitedHistory(ValueCallback<String[]> callback) {
    super.getVisitedHistory(callback);
  }
  private void callSuperCloseWindow(WebView window) {
    super.onCloseWindow(window);
  }
  private void callSuperConsoleMessage(String message, int lineNumber, String sourceID) {
    super.onConsoleMessage(message, lineNumber, sourceID);
  }
  private boolean callSuperCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
    return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
  }
  private void callSuperExceededDatabaseQuota(
      String url,
      String databaseIdentifier,
      long currentQuota,
      long estimatedSize,
      long totalUsedQuota,
      WebStorage.QuotaUpdater quotaUpdater) {
    super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize,
      totalUsedQuota, quotaUpdater);
  }
  private void callSuperGeolocationPermissionsHidePrompt() {
    super.onGeolocationPermissionsHidePrompt();
  }
  private void callSuperGeolocationPermissionsShowPrompt(
      String origin, GeolocationPermissions.Callback callback) {
    super.onGeolocationPermissionsShowPrompt(origin, callback);
  }
  private void callSuperHideCustomView() {
    super.onHideCustomView();
  }
  private boolean callSuperJsAlert(WebView view, String url, String message, JsResult result) {
    return super.onJsAlert(view, url, message, result);
  }
  private boolean callSuperJsBeforeUnload(WebView view, String url, String message, JsResult result) {
    return super.onJsBeforeUnload(view, url, message, result);
  }
  private boolean callSuperJsConfirm(WebView view, String url, String message, JsResult result) {
    return super.onJsConfirm(view, url, message, result);
  }
  private boolean callSuperJsPrompt(
      WebView view, String url, String message, String defaultValue, JsPromptResult result) {
    return super.onJsPrompt(view, url, message, defaultValue, result);
  }
  private boolean callSuperJsTimeout() {
    return super.onJsTimeout();
  }
  private void callSuperPermissionRequest(PermissionRequest request) {
    super.onPermissionRequest(request);
  }
  private void callSuperPermissionRequestCanceled(PermissionRequest request) {
    super.onPermissionRequestCanceled(request);
  }
  private void callSuperProgressChanged(WebView view, int newProgress) {
    super.onProgressChanged(view, newProgress);
  }
  private void callSuperReceivedIcon(WebView view, Bitmap icon) {
    super.onReceivedIcon(view, icon);
  }
  private void callSuperReceivedTitle(WebView view, String title) {
    super.onReceivedTitle(view, title);
  }
  private void callSuperReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
    super.onReceivedTouchIconUrl(view, url, precomposed);
  }
  private void callSuperRequestFocus(WebView view) {
    super.onRequestFocus(view);
  }
  private void callSuperShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
    super.onShowCustomView(view, callback);
  }
  /**
   * Differs from the helper above only by the int orientation; the three-argument onShowCustomView
   * override binds this one.
   */
  private void callSuperShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
    super.onShowCustomView(view, requestedOrientation, callback);
  }
  private boolean callSuperShowFileChooser(
      WebView webView,
      ValueCallback<Uri[]> filePathCallback,
      WebChromeClient.FileChooserParams fileChooserParams) {
    return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
  }
  /**
   * Wraps the ConsoleMessage overload and returns its boolean; callSuperConsoleMessage wraps the
   * void three-argument form.
   */
  private boolean callSuperConsoleMessageObject(ConsoleMessage consoleMessage) {
    return super.onConsoleMessage(consoleMessage);
  }
}
