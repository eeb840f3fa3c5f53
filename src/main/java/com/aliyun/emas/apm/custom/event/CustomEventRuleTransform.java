/*
 * Builds a CustomEventRule from the settings JSON, starting from its defaults; a null rule yields
 * the defaults unchanged. A recordThreshold of zero or less falls back to 8, and a missing
 * reportPeriodicity keeps 60000 ms. Each "events" entry becomes a config keyed by eventName, so a
 * repeated name keeps the last entry. A JSONException stops parsing and keeps whatever was set
 * before it.
 */
package com.aliyun.emas.apm.custom.event;

import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.EventRuleTransform;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomEventRuleTransform implements EventRuleTransform {

    @Override
    public EventRule transformRule(JSONObject rule) {
        CustomEventRule customEventRule = new CustomEventRule();
        if (rule != null) {
            try {
                if (rule.has("recordThreshold")) {
                    int sampleThreshold = rule.getInt("recordThreshold");
                    if (sampleThreshold <= 0) {
                        sampleThreshold = EventConstants.DEFAULT_SAMPLE_LIMIT;
                    }
                    customEventRule.setSampleLimit(sampleThreshold);
                }
                customEventRule.setReportPeriodicity(
                        rule.optLong("reportPeriodicity", TimeUnit.MINUTES.toMillis(1)));
                // If any entry lacks eventName or sampleRate, setEventConfigs is never reached, so
                // even the valid earlier entries are lost and eventConfigs stays null.
                if (rule.has("events")) {
                    JSONArray eventArr = rule.getJSONArray("events");
                    int len = eventArr.length();
                    Map<String, CustomEventConfig> eventConfigs = new HashMap<>();
                    for (int i = 0; i < len; i++) {
                        JSONObject eventJson = eventArr.getJSONObject(i);
                        String eventName = eventJson.getString("eventName");
                        double sampleRate = eventJson.getDouble("sampleRate");
                        CustomEventConfig config = new CustomEventConfig(eventName, sampleRate);
                        eventConfigs.put(eventName, config);
                    }
                    customEventRule.setEventConfigs(eventConfigs);
                }
            } catch (JSONException ignored) {
            }
        }
        return customEventRule;
    }
}
