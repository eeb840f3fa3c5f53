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

import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Stand-in for the RUM SDK's chrome-event dispatcher (another vendor's SDK, not served): each
 * callback reaches the app's own WebChromeClient, or the wrapping client's parent behaviour when
 * the app set none.
 */
public class ChromeEventDispatcher {
    private final RumAgent agent;
    private final WebChromeClient client;

    public ChromeEventDispatcher(RumAgent agent, WebChromeClient client) {
        this.agent = agent;
        this.client = client;
    }

    public Bitmap a(Supplier<Bitmap> parent) {
        return client != null ? client.getDefaultVideoPoster() : parent.get();
    }

    public View b(Supplier<View> parent) {
        return client != null ? client.getVideoLoadingProgressView() : parent.get();
    }

    public void a(ValueCallback<String[]> callback, Runnable parent) {
        if (client != null) client.getVisitedHistory(callback); else parent.run();
    }

    public void a(WebView window, Runnable parent) {
        if (client != null) client.onCloseWindow(window); else parent.run();
    }

    public void a(String message, int lineNumber, String sourceID, Runnable parent) {
        if (client != null) client.onConsoleMessage(message, lineNumber, sourceID); else parent.run();
    }

    public boolean a(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg, BooleanSupplier parent) {
        return client != null ? client.onCreateWindow(view, isDialog, isUserGesture, resultMsg) : parent.getAsBoolean();
    }

    public void a(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota,
                  WebStorage.QuotaUpdater quotaUpdater, Runnable parent) {
        if (client != null) {
            client.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater);
        } else {
            parent.run();
        }
    }

    public void a(Runnable parent) {
        if (client != null) client.onGeolocationPermissionsHidePrompt(); else parent.run();
    }

    public void a(String origin, GeolocationPermissions.Callback callback, Runnable parent) {
        if (client != null) client.onGeolocationPermissionsShowPrompt(origin, callback); else parent.run();
    }

    public void b(Runnable parent) {
        if (client != null) client.onHideCustomView(); else parent.run();
    }

    public boolean a(WebView view, String url, String message, JsResult result, BooleanSupplier parent) {
        return client != null ? client.onJsAlert(view, url, message, result) : parent.getAsBoolean();
    }

    public boolean b(WebView view, String url, String message, JsResult result, BooleanSupplier parent) {
        return client != null ? client.onJsBeforeUnload(view, url, message, result) : parent.getAsBoolean();
    }

    public boolean c(WebView view, String url, String message, JsResult result, BooleanSupplier parent) {
        return client != null ? client.onJsConfirm(view, url, message, result) : parent.getAsBoolean();
    }

    public boolean a(WebView view, String url, String message, String defaultValue, JsPromptResult result,
                     BooleanSupplier parent) {
        return client != null ? client.onJsPrompt(view, url, message, defaultValue, result) : parent.getAsBoolean();
    }

    public boolean c(BooleanSupplier parent) {
        return client != null ? client.onJsTimeout() : parent.getAsBoolean();
    }

    public void a(PermissionRequest request, Runnable parent) {
        if (client != null) client.onPermissionRequest(request); else parent.run();
    }

    public void b(PermissionRequest request, Runnable parent) {
        if (client != null) client.onPermissionRequestCanceled(request); else parent.run();
    }

    public void a(WebView view, int newProgress, Runnable parent) {
        if (client != null) client.onProgressChanged(view, newProgress); else parent.run();
    }

    public void a(WebView view, Bitmap icon, Runnable parent) {
        if (client != null) client.onReceivedIcon(view, icon); else parent.run();
    }

    public void a(WebView view, String title, Runnable parent) {
        if (client != null) client.onReceivedTitle(view, title); else parent.run();
    }

    public void a(WebView view, String url, boolean precomposed, Runnable parent) {
        if (client != null) client.onReceivedTouchIconUrl(view, url, precomposed); else parent.run();
    }

    public void b(WebView view, Runnable parent) {
        if (client != null) client.onRequestFocus(view); else parent.run();
    }

    public void a(View view, WebChromeClient.CustomViewCallback callback, Runnable parent) {
        if (client != null) client.onShowCustomView(view, callback); else parent.run();
    }

    public boolean a(WebView webView, ValueCallback<Uri[]> filePathCallback,
                     WebChromeClient.FileChooserParams fileChooserParams, BooleanSupplier parent) {
        return client != null ? client.onShowFileChooser(webView, filePathCallback, fileChooserParams) : parent.getAsBoolean();
    }

    public boolean a(ConsoleMessage consoleMessage, BooleanSupplier parent) {
        return client != null ? client.onConsoleMessage(consoleMessage) : parent.getAsBoolean();
    }

    public void a(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback, Runnable parent) {
        if (client != null) client.onShowCustomView(view, requestedOrientation, callback); else parent.run();
    }
}
