package com.aliyun.emas.apm.settings;

/**
 * A module's rule from the gateway: whether the module is on and the share of events it samples.
 * Modules extend it with their own fields.
 */
public class EventRule {
    /**
     * false until set; SettingProvider treats a missing "enable" as false.
     */
    private boolean enable;
    /**
     * 1.0 samples every event; SettingProvider also falls back to 1.0.
     */
    private Double sampleRate = 1.0;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Double getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(Double sampleRate) {
        this.sampleRate = sampleRate;
    }
}
