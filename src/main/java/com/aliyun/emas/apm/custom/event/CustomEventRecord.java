/*
 * Custom event whose type is "custom" and which carries the caller's attribute and metric maps.
 * The inherited getAttributes and getMetrics always return null. The data is exposed only through
 * getCustomAttributes and getCustomMetrics, which return null for a null or empty map and
 * otherwise copy each entry into a new JSONObject.
 */
package com.aliyun.emas.apm.custom.event;

import com.aliyun.emas.apm.session.Event;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomEventRecord extends Event {

    /**
     * Raw Map; ApmCustomEvent stores String to String here, and the getters iterate it as such.
     */
    public Map attributes;

    /**
     * Raw Map; ApmCustomEvent stores String to Double here.
     */
    public Map metrics;

    public CustomEventRecord(String name) {
        super(name, "custom");
    }

    public void setAttributes(Map attributes) {
        this.attributes = attributes;
    }

    public void setMetrics(Map metrics) {
        this.metrics = metrics;
    }

    @Override
    public JSONObject getAttributes() {
        return null;
    }

    @Override
    public JSONObject getMetrics() {
        return null;
    }

    @Override
    public JSONObject getCustomAttributes() throws JSONException {
        if (attributes == null || attributes.isEmpty()) {
            return null;
        }
        JSONObject object = new JSONObject();
        Set<Map.Entry<String, String>> vmEntrySet = attributes.entrySet();
        for (Map.Entry<String, String> entry : vmEntrySet) {
            object.put(entry.getKey(), entry.getValue());
        }
        return object;
    }

    @Override
    public JSONObject getCustomMetrics() throws JSONException {
        if (metrics == null || metrics.isEmpty()) {
            return null;
        }
        JSONObject object = new JSONObject();
        Set<Map.Entry<String, Double>> vmEntrySet = metrics.entrySet();
        for (Map.Entry<String, Double> entry : vmEntrySet) {
            object.put(entry.getKey(), entry.getValue());
        }
        return object;
    }

    public Map getAttributeMap() {
        return attributes;
    }

    public Map getMetricMap() {
        return metrics;
    }
}
