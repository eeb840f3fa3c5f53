package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.settings.EventRule;

/**
 * The "crash" rule: a sample rate of its own for recorded exceptions (null: the rule's), and the
 * number of recorded exceptions in a session that sends it.
 */
public class CrashEventRule extends EventRule {
    /**
     * Null when the rule gives no rate of its own; the rule's own rate then applies.
     */
    private Double customSampleRate;
    /**
     * Defaults to 1, so a single event is enough to send a session unless the rule says otherwise.
     */
    private int reportThreshold = 1;

    public Double getCustomSampleRate() {
        return customSampleRate;
    }

    public void setCustomSampleRate(Double customSampleRate) {
        this.customSampleRate = customSampleRate;
    }

    public int getReportThreshold() {
        return reportThreshold;
    }

    public void setReportThreshold(int reportThreshold) {
        this.reportThreshold = reportThreshold;
    }
}
