/*
 * Turns the server's rule JSON into a PerformanceEventRule that carries only the report interval.
 */
package com.aliyun.emas.apm.performance;

import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.EventRuleTransform;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Parses the "startup" rule; a missing reportPeriodicity gives 60000 ms.
 */
public class StartupSettingTransform implements EventRuleTransform {
    @Override
    public EventRule transformRule(JSONObject rule) {
        PerformanceEventRule performanceEventRule = new PerformanceEventRule();
        // optLong falls back to 60000 when the key is absent or its value cannot be read as a
        // number; a null rule gets the same default.
        performanceEventRule.setInterval(rule == null ? TimeUnit.MINUTES.toMillis(1)
                : rule.optLong("reportPeriodicity", TimeUnit.MINUTES.toMillis(1)));
        return performanceEventRule;
    }
}
