/*
 * Checks that both wrapping chrome clients pass callbacks on to the app's own WebChromeClient, and
 * that with no app client the platform's default answers.
 */
package com.tordenix.rum.capture.webview.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class WebChromeClientsTest {

    @Test
    public void callbacksOfBothClientsReachTheAppsClient() {
        // Records each call reaching the app client, in order.
        List<String> received = new ArrayList<>();
        WebChromeClient appClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                received.add("progress " + newProgress);
            }

            @Override
            public boolean onJsTimeout() {
                received.add("timeout");
                return false;
            }
        };
        new RumWebChromeClient(new RumAgent(), appClient).onProgressChanged(null, 40);
        // The app client answers false while the platform default answers true, so false shows the
        // call reached the app client.
        assertEquals(false, new InternalFlutterWebChromeClientV4(new RumAgent(), appClient).onJsTimeout());
        // Both calls arrived once each, in call order.
        assertEquals("[progress 40, timeout]", received.toString());
        // Without an app client the parent's behaviour answers.
        assertTrue(new RumWebChromeClient(new RumAgent(), null).onJsTimeout());
    }
}
