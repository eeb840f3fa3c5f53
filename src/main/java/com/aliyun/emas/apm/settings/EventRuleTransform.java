package com.aliyun.emas.apm.settings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a module's rule JSON into its EventRule.
 */
public interface EventRuleTransform {
    /**
     * enable and sampleRate are overwritten after this returns; a JSONException makes the rule
     * null.
     */
    EventRule transformRule(JSONObject rule) throws JSONException;
}
