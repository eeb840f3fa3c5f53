/*
 * Launch event of type "launch" that carries only attributes: page name, launch type, a sub-type,
 * a custom-end flag and free-form extras. Setters fill the state, and getAttributes builds a new
 * JSONObject from it on each call. getMetrics returns null.
 */
package com.aliyun.emas.apm.performance;

import android.text.TextUtils;

import com.aliyun.emas.apm.session.Event;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LaunchEvent extends Event {

    private String pageName;
    /**
     * Defaults to 1. subLaunchType is emitted only while the type is 1.
     */
    private int launchType = 1;
    private int subLaunchType = 0;
    private boolean customLaunchEnd = false;
    /**
     * Created on the first putExtra, so an event without extras keeps it null. A repeated key
     * replaces the earlier value.
     */
    private Map extras;

    public LaunchEvent() {
        super("launch");
    }

    public int getLaunchType() {
        return launchType;
    }

    public void setLaunchType(int launchType) {
        this.launchType = launchType;
    }

    @Override
    public JSONObject getMetrics() {
        return null;
    }

    @Override
    public JSONObject getAttributes() throws JSONException {
        JSONObject object = new JSONObject();
        if (!TextUtils.isEmpty(pageName)) {
            object.put("pageName", pageName);
        }
        object.put("launchType", launchType);
        if (launchType == 1) {
            object.put("subLaunchType", subLaunchType);
        }

        if (customLaunchEnd) {
            object.put("customLaunchEnd", true);
        }
        // Extras are written last, so an extra keyed "pageName", "launchType", "subLaunchType" or
        // "customLaunchEnd" overwrites the built-in attribute.
        if (extras != null && !extras.isEmpty()) {
            Set<Map.Entry> entries = extras.entrySet();
            for (Map.Entry entry : entries) {
                // The key cast holds because putExtra only accepts String keys.
                object.put(((String) entry.getKey()), entry.getValue());
            }
        }
        return object;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * The parameter is named launchType but sets only the sub-type.
     */
    public void setSubLaunchType(int launchType) {
        this.subLaunchType = launchType;
    }

    public void setCustomLaunchEnd(boolean customLaunchEnd) {
        this.customLaunchEnd = customLaunchEnd;
    }

    public void putExtra(String key, Object value) {
        if (extras == null) {
            extras = new HashMap();
        }
        extras.put(key, value);
    }
}
