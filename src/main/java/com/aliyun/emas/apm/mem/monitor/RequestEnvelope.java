package com.aliyun.emas.apm.mem.monitor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Attributes that the memory checks record; a heap dump writes them into its session's internal
 * keys.
 */
public final class RequestEnvelope {
    public static final RequestEnvelope INSTANCE = new RequestEnvelope();

    /**
     * ConcurrentHashMap allows concurrent puts and rejects null keys or values with
     * NullPointerException.
     */
    private final Map<String, String> attributes = new ConcurrentHashMap<>();

    private RequestEnvelope() {
    }

    public void putAttribute(String key, String value) {
        attributes.put(key, value);
    }

    /**
     * Returns the live map, not a copy, so callers see later puts.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }
}
