/*
 * Builds a MemEventRule from a JSON configuration object, copying each of the six threshold keys
 * that is present. A null object yields a rule with every threshold at -1.
 */
package com.aliyun.emas.apm.mem.monitor;

import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.EventRuleTransform;

import org.json.JSONException;
import org.json.JSONObject;

public class MemEventRuleTransform implements EventRuleTransform{

    @Override
    public EventRule transformRule(final JSONObject dataJson) {
        final MemEventRule rule = new MemEventRule();

        try {
            if (dataJson != null) {
                // Keys are read in a fixed order, and a value that getDouble or getInt cannot
                // convert throws JSONException, which skips every later key: a bad fdNumThreshold
                // leaves javaLargeObjectThreshold at -1 even when present.
                if (dataJson.has("javaMemUsageThreshold")) {
                    rule.setJavaMemUsageThreshold(dataJson.getDouble("javaMemUsageThreshold"));
                }

                if (dataJson.has("javaMemUsageMaxThreshold")) {
                    rule.setJavaMemUsageMaxThreshold(dataJson.getDouble("javaMemUsageMaxThreshold"));
                }

                if (dataJson.has("javaMemGrowthThreshold")) {
                    rule.setJavaMemGrowthThreshold(dataJson.getInt("javaMemGrowthThreshold"));
                }

                if (dataJson.has("threadNumThreshold")) {
                    rule.setThreadNumThreshold(dataJson.getInt("threadNumThreshold"));
                }

                if (dataJson.has("fdNumThreshold")) {
                    rule.setFdNumThreshold(dataJson.getInt("fdNumThreshold"));
                }

                if (dataJson.has("javaLargeObjectThreshold")) {
                    rule.setJavaLargeObjectThreshold(dataJson.getInt("javaLargeObjectThreshold"));
                }
            }
        } catch (JSONException ignore) {
            // values parsed before the error are kept
        }
        // The rule is returned even after a parse error.
        return rule;
    }

}
