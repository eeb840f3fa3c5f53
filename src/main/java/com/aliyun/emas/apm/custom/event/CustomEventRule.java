/*
 * Parsed settings for custom events. sampleLimit defaults to DEFAULT_SAMPLE_LIMIT (8) and is the
 * session controller's report threshold. reportPeriodicity defaults to 60000 ms. eventConfigs maps
 * event names to their configs.
 */
package com.aliyun.emas.apm.custom.event;

import com.aliyun.emas.apm.settings.EventRule;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CustomEventRule extends EventRule {

    public int sampleLimit;
    public long reportPeriodicity;
    /**
     * Stays null until the "events" array parses fully; while null or empty, persistIfSampled
     * drops every event.
     */
    public Map<String, CustomEventConfig> eventConfigs;

    public CustomEventRule() {
        sampleLimit = EventConstants.DEFAULT_SAMPLE_LIMIT;
        reportPeriodicity = TimeUnit.MINUTES.toMillis(1);
    }

    public void setSampleLimit(int sampleLimit) {
        this.sampleLimit = sampleLimit;
    }

    public int getSampleLimit() {
        return sampleLimit;
    }

    public long getReportPeriodicity() {
        return reportPeriodicity;
    }

    public void setEventConfigs(Map<String, CustomEventConfig> eventConfigs) {
        this.eventConfigs = eventConfigs;
    }

    public Map<String, CustomEventConfig> getEventConfigs() {
        return eventConfigs;
    }

    public void setReportPeriodicity(long reportPeriodicity) {
        this.reportPeriodicity = reportPeriodicity;
    }
}
