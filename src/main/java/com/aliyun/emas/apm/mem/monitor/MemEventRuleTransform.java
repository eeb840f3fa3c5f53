package com.aliyun.emas.apm.mem.monitor;

import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.EventRuleTransform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a MemEventRule from a JSON object. A null object, or absent keys, leave every threshold
 * at -1.
 */
public class MemEventRuleTransform implements EventRuleTransform{

    @Override
    public EventRule transformRule(final JSONObject dataJson) {
        final MemEventRule exceptionRule = new MemEventRule();

        // Keys are read in this fixed order. A JSONException, such as a non-numeric value, stops
        // parsing there, so every key after it keeps its -1 default even if that key is valid.
        try {
            if (dataJson != null) {
                if (dataJson.has("javaMemUsageThreshold")) {
                    double v = dataJson.getDouble("javaMemUsageThreshold");
                    exceptionRule.setJavaMemUsageThreshold(v);
                }

                if (dataJson.has("javaMemUsageMaxThreshold")) {
                    double v = dataJson.getDouble("javaMemUsageMaxThreshold");
                    exceptionRule.setJavaMemUsageMaxThreshold(v);
                }

                if (dataJson.has("javaMemGrowthThreshold")) {
                    int v = dataJson.getInt("javaMemGrowthThreshold");
                    exceptionRule.setJavaMemGrowthThreshold(v);
                }

                if (dataJson.has("threadNumThreshold")) {
                    int v = dataJson.getInt("threadNumThreshold");
                    exceptionRule.setThreadNumThreshold(v);
                }

                if (dataJson.has("fdNumThreshold")) {
                    int v = dataJson.getInt("fdNumThreshold");
                    exceptionRule.setFdNumThreshold(v);
                }

                if (dataJson.has("javaLargeObjectThreshold")) {
                    int v = dataJson.getInt("javaLargeObjectThreshold");
                    exceptionRule.setJavaLargeObjectThreshold(v);
                }
            }
        } catch (JSONException ignore) {
            // values parsed before the error are kept
        }
        return exceptionRule;
    }

}
