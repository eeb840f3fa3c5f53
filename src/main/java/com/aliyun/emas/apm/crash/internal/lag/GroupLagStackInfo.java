package com.aliyun.emas.apm.crash.internal.lag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A stack of a lag as reported: its frames and the number of samples that found it.
 */
public class GroupLagStackInfo {
    private final LagStackInfo stackInfo;

    public GroupLagStackInfo(LagStackInfo stackInfo) {
        this.stackInfo = stackInfo;
    }

    /**
     * Each frame becomes its toString text, in the stack's order, alongside the sample count.
     */
    public JSONObject toJson() throws JSONException {
        JSONArray frames = new JSONArray();
        for (StackTraceElement element : stackInfo.getStack()) {
            frames.put(element.toString());
        }
        return new JSONObject().put("count", stackInfo.getCount()).put("stack", frames);
    }
}
