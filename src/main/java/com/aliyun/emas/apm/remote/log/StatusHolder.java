/*
 * Keeps a running flag and settings in volatile fields, so a write on one thread is visible to
 * readers on others.
 */
package com.aliyun.emas.apm.remote.log;

public class StatusHolder {

    private volatile boolean running;
    private volatile RemoteConfig.Settings2 settings;

    public boolean isRunning() {
        return running;
    }

    public void setSettings(RemoteConfig.Settings2 settings) {
        this.settings = settings;
    }
}
