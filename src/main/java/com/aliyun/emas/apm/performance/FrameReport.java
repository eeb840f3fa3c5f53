/*
 * Immutable snapshot of one visit's frame statistics, serialized into the page event's metrics.
 */
package com.aliyun.emas.apm.performance;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Frame rate and slow-frame counts of one page visit, written into the page event's metrics.
 */
public class FrameReport {
    private final double fps;
    private final int frameCount;
    private final int over16;
    private final int over33;
    private final int over700;

    public FrameReport(double fps, int frameCount, int over16, int over33, int over700) {
        this.fps = fps;
        this.frameCount = frameCount;
        this.over16 = over16;
        this.over33 = over33;
        this.over700 = over700;
    }

    /**
     * Adds the keys fps and frameCount, plus over16ms, over33ms and over700ms for the three
     * slow-frame counters; a new object is built on every call.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("fps", fps);
        json.put("frameCount", frameCount);
        json.put("over16ms", over16);
        json.put("over33ms", over33);
        json.put("over700ms", over700);
        return json;
    }
}
