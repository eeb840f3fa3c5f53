package com.aliyun.emas.apm.remote.log;

import org.json.JSONObject;

/**
 * One fetched setting: its JSON, when it was fetched, and how long it stays fresh (0 or less: for
 * good).
 */
public class CacheEntry {
    /**
     * All fields are final, but the JSON object itself stays mutable.
     */
    public final JSONObject value;
    public final long timestamp;
    public final long ttl;

    public CacheEntry(JSONObject value, long timestamp, long ttl) {
        this.value = value;
        this.timestamp = timestamp;
        this.ttl = ttl;
    }
}
