/*
 * Turns the JSON "crash" rule into a CrashEventRule; a null rule yields the defaults of no custom
 * rate and threshold 1.
 */
package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.EventRuleTransform;

import org.json.JSONObject;

/**
 * Parses the "crash" rule: customSampleRate (optional) and reportThreshold (default 1).
 */
public class CrashEventRuleTransform implements EventRuleTransform {
    @Override
    public EventRule transformRule(JSONObject rule) {
        CrashEventRule crashEventRule = new CrashEventRule();
        if (rule != null) {
            if (rule.has("customSampleRate")) {
                // Set only when the key is present; org.json's optDouble gives NaN for a value
                // that is not a number.
                crashEventRule.setCustomSampleRate(rule.optDouble("customSampleRate"));
            }
            // Values below 1 become 1, e.g. 0 or -3 gives 1, and a missing key gives 1.
            crashEventRule.setReportThreshold(Math.max(1, rule.optInt("reportThreshold", 1)));
        }
        return crashEventRule;
    }
}
