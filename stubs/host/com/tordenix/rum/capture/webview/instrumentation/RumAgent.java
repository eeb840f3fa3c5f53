package com.tordenix.rum.capture.webview.instrumentation;

/**
 * Stand-in for the RUM SDK's agent (another vendor's SDK, not served); the chrome clients only
 * hand it to their dispatcher.
 */
public class RumAgent {
}
