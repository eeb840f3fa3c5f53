/*
 * Builds a LagEventRule from the lag settings JSON, reading only the lagThreshold key.
 */
package com.aliyun.emas.apm.crash.lag;

import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.EventRuleTransform;

import org.json.JSONException;
import org.json.JSONObject;

public final class LagEventRuleTransform implements EventRuleTransform {
    @Override
    public EventRule transformRule(JSONObject json) throws JSONException {
        LagEventRule rule = new LagEventRule();
        // A null object or a missing key keeps the 2000 ms default, while a value that is not
        // numeric makes getLong throw JSONException.
        if (json != null && json.has("lagThreshold")) {
            rule.setThresholdMillis(json.getLong("lagThreshold"));
        }

        return rule;
    }
}
