package com.aliyun.emas.apm.performance;

import com.aliyun.emas.apm.settings.EventRule;

/**
 * The "startup" and "page" rules: the period, in milliseconds, of the page report trigger.
 */
public class PerformanceEventRule extends EventRule {
    /**
     * Milliseconds; StartupSettingTransform defaults it to 60000.
     */
    private long interval;

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
