package com.aliyun.emas.apm.custom.event;

/**
 * The "customEvent" rule's sample rate for one event name.
 */
public class CustomEventConfig {
    private final String eventName;
    private final double sampleRate;

    public CustomEventConfig(String eventName, double sampleRate) {
        this.eventName = eventName;
        this.sampleRate = sampleRate;
    }

    /**
     * The rate is kept exactly as given, with no range check.
     */
    public double getSampleRate() {
        return sampleRate;
    }
}
