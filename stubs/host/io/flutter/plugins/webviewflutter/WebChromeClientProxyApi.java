package io.flutter.plugins.webviewflutter;

import android.webkit.WebChromeClient;

/**
 * Stand-in for the Flutter webview plugin's proxy API (a host's library, not served): its
 * SecureWebChromeClient is the plugin's base chrome client, here with the platform's behaviour.
 */
public class WebChromeClientProxyApi {
    public static class SecureWebChromeClient extends WebChromeClient {
    }
}
