package com.tordenix.rum.android.sdk.hook;

/**
 * Stand-in for the RUM SDK's marker of the clients it installs into WebViews (another vendor's
 * SDK, not served).
 */
public interface RumWebViewHook {
}
