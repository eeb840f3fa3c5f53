package com.aliyun.emas.apm.privacy;

/**
 * Tells whether the app lets the SDK collect network information.
 */
public interface PrivacySwitchProvider {
    boolean isCollectNetworkInfo();
}
