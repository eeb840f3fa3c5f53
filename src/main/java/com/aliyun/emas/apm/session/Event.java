/*
 * Models a timed, named and typed record that subclasses enrich and that is serialized to JSON for
 * persistence. Subclasses fill in attributes and metrics through four hooks that return null by
 * default, and toJson leaves out any key whose hook returns null. Spans (sent as "subtraces") are
 * keyed by name plus type in a concurrent map, capped at 128, and written in creation order.
 * Global custom key/values are copied in through setGlobalAttributes and written as one JSON
 * object.
 */
package com.aliyun.emas.apm.session;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.aliyun.emas.apm.keyvalue.CustomKeyValue;
import com.aliyun.emas.apm.SpanKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public abstract class Event {

    public final static String TYPE_BUILTIN = "builtin";
    private final String name;
    private final String type;
    /**
     * Keyed by SpanKey(name, type), so one name may have separate builtin and custom spans; the
     * concurrent map tolerates starts and ends from different threads.
     */
    private final Map<SpanKey, Span> subtraces;
    /**
     * Gives each new span its creation order, starting at 1 because of incrementAndGet; toJson
     * sorts by it because the map itself has no order.
     */
    private final AtomicInteger spanIndex = new AtomicInteger();
    private long startTime;
    private long endTime;
    private List<CustomKeyValue> globalAttributes;

    public Event(String name) {
        this(name, TYPE_BUILTIN);
    }

    public Event(String name, String type) {
        this.name = name;
        this.type = type;
        subtraces = new ConcurrentHashMap<>();
    }

    private static int compareByIndex(Span o1, Span o2) {
        return Long.compare(o1.index, o2.index);
    }

    /**
     * Base hooks return null, so toJson writes no "attributes", "metrics", "customAttributes" or
     * "customMetrics" key unless a subclass overrides them.
     */
    public JSONObject getAttributes() throws JSONException {
        return null;
    }

    public JSONObject getMetrics() throws JSONException {
        return null;
    }

    public JSONObject getCustomAttributes() throws JSONException {
        return null;
    }

    public JSONObject getCustomMetrics() throws JSONException {
        return null;
    }

    /**
     * A second start for an existing name and type is ignored, so the first start time is kept.
     * Once 128 spans are held, new ones are dropped, whether or not they have ended; removeSpan
     * frees a slot. Only non-builtin spans record the starting thread name.
     */
    public void startSpan(String name, String type, long spanStartTime) {
        Span existingSpan = findSpan(name, type);
        if (existingSpan != null) {
            return;
        }
        if (subtraces.size() >= 128) {
            return;
        }
        Span span = new Span();
        span.index = spanIndex.incrementAndGet();
        span.name = name;
        span.type = type;
        span.startTime = spanStartTime;
        if(!TextUtils.equals(type, Event.TYPE_BUILTIN)){
            span.startThread = Thread.currentThread().getName();
        }
        subtraces.put(new SpanKey(name, type), span);
    }

    /**
     * Unknown spans are ignored. A non-builtin span takes the end time and thread of every call,
     * so the last end wins. A builtin span keeps its first end time, since 0 means not yet ended:
     * ending at 100 and then at 200 leaves 100.
     */
    public void endSpan(String name, String type, long spanEndTime) {
        Span span = findSpan(name, type);
        if (span == null) {
            return;
        }
        if (!TextUtils.equals(type, Event.TYPE_BUILTIN)) {
            span.endTime = spanEndTime;
            span.endThread = Thread.currentThread().getName();
        } else if (span.endTime == 0) {
            span.endTime = spanEndTime;
        }
    }

    public void startSpan(String name, long spanStartTime) {
        startSpan(name, TYPE_BUILTIN, spanStartTime);
    }

    public void endSpan(String name, long spanEndTime) {
        endSpan(name, TYPE_BUILTIN, spanEndTime);
    }

    /**
     * A fresh SpanKey is built for the lookup, so the map relies on SpanKey value equality rather
     * than identity.
     */
    public Span findSpan(String name, String type) {
        SpanKey spanKey = new SpanKey(name, type);
        return subtraces.get(spanKey);
    }

    public void removeSpan(String name, String type) {
        SpanKey spanKey = new SpanKey(name, type);
        subtraces.remove(spanKey);
    }

    public String getName() {
        return name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Builds the object from name, type and times, then the non-null hook results. Spans are
     * copied out of the map and sorted by index. A span gets an "attributes" object only when a
     * thread name was recorded, so builtin spans have none. Global attributes go last; a key
     * repeated in the list keeps its last value, because JSONObject.put overwrites.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("name", name);
        payload.put("type", type);
        payload.put("startTime", startTime);
        payload.put("endTime", endTime);
        JSONObject metrics = getMetrics();
        if (metrics != null) {
            payload.put("metrics", metrics);
        }
        JSONObject attributes = getAttributes();
        if (attributes != null) {
            payload.put("attributes", attributes);
        }
        JSONObject customMetrics = getCustomMetrics();
        if (customMetrics != null) {
            payload.put("customMetrics", customMetrics);
        }
        JSONObject customAttributes = getCustomAttributes();
        if (customAttributes != null) {
            payload.put("customAttributes", customAttributes);
        }
        if (subtraces != null && !subtraces.isEmpty()) {
            List<Span> spans = new ArrayList<>(subtraces.values());
            // Sorting a copied list leaves the concurrent map untouched while other threads add
            // spans.
            Collections.sort(spans, Event::compareByIndex);
            JSONArray subtracesJson = new JSONArray();
            for (Span span : spans) {
                JSONObject spanJson = new JSONObject();
                spanJson.put("name", span.name);
                spanJson.put("type", span.type);
                spanJson.put("startTime", span.startTime);
                spanJson.put("endTime", span.endTime);
                JSONObject spanAttrs = new JSONObject();
                if (!TextUtils.isEmpty(span.startThread)) {
                    spanAttrs.put("startThread", span.startThread);
                }
                if (!TextUtils.isEmpty(span.endThread)) {
                    spanAttrs.put("endThread", span.endThread);
                }
                if (spanAttrs.length() > 0) {
                    spanJson.put("attributes", spanAttrs);
                }
                subtracesJson.put(spanJson);
            }
            payload.put("subtraces", subtracesJson);
        }
        if (globalAttributes != null && !globalAttributes.isEmpty()) {
            JSONObject custom = new JSONObject();
            for (CustomKeyValue pair : globalAttributes) {
                custom.put(pair.getKey(), pair.getValue());
            }
            payload.put("globalAttributes", custom);
        }
        return payload;
    }

    /**
     * A null or empty list clears the attributes. Null entries are skipped, and each remaining
     * pair is copied into a new CustomKeyValue in a new list, so later changes to the caller's
     * list do not reach this event.
     */
    public void setGlobalAttributes(List<CustomKeyValue> values) {
        if (values == null || values.isEmpty()) {
            this.globalAttributes = null;
            return;
        }
        List<CustomKeyValue> copy = new ArrayList<>(values.size());
        for (CustomKeyValue value : values) {
            if (value != null) {
                copy.add(new CustomKeyValue(value.getKey(), value.getValue()));
            }
        }
        this.globalAttributes = copy;
    }
}
