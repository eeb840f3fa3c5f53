/*
 * Holds a process-wide set of four collection switches, all on by default. The same instance is
 * registered as PrivacySwitchProvider when the SDK starts, so a setter called later changes what
 * that provider returns.
 */
package com.aliyun.emas.apm;

import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;

/**
 * Which device data the app lets the SDK collect; everything is collected unless switched off.
 */
public final class DataCollectionConfig implements PrivacySwitchProvider {
    private static final DataCollectionConfig INSTANCE = new DataCollectionConfig();
    /**
     * These fields are volatile, so a switch flipped on one thread is seen on the next read from
     * any other thread.
     */
    private volatile boolean collectDeviceModel = true;
    private volatile boolean collectOsVersion = true;
    private volatile boolean collectScreenResolution = true;
    private volatile boolean collectNetworkInfo = true;

    public static DataCollectionConfig getInstance() {
        return INSTANCE;
    }

    public boolean isCollectDeviceModel() {
        return collectDeviceModel;
    }

    public void setCollectDeviceModel(boolean collect) {
        collectDeviceModel = collect;
    }

    public boolean isCollectOsVersion() {
        return collectOsVersion;
    }

    public void setCollectOsVersion(boolean collect) {
        collectOsVersion = collect;
    }

    public boolean isCollectScreenResolution() {
        return collectScreenResolution;
    }

    public void setCollectScreenResolution(boolean collect) {
        collectScreenResolution = collect;
    }

    /**
     * Only this switch belongs to PrivacySwitchProvider; the other three are reachable only
     * through this class.
     */
    @Override
    public boolean isCollectNetworkInfo() {
        return collectNetworkInfo;
    }

    public void setCollectNetworkInfo(boolean collect) {
        collectNetworkInfo = collect;
    }
}
