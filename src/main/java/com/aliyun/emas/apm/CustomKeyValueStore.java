/*
 * Keeps one process-wide map of custom attributes. The instance lock guards it, so writes and
 * snapshots from different threads never interleave.
 */
package com.aliyun.emas.apm;

import com.aliyun.emas.apm.keyvalue.CustomKeyValue;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's global custom attributes, attached to every persisted event.
 */
public final class CustomKeyValueStore implements CustomKeyValueProvider {
    private static final CustomKeyValueStore INSTANCE = new CustomKeyValueStore();
    private final Map<String, String> values = new LinkedHashMap<>();

    public static CustomKeyValueStore getInstance() {
        return INSTANCE;
    }

    public synchronized void setCustomKeyValue(String key, String value) {
        // Setting an existing key replaces its value but keeps the key's first position.
        values.put(key, value);
    }

    @Override
    public synchronized List<CustomKeyValue> getCachedCustomKeyValues() {
        // Each call returns a fresh list, so callers may change it without touching the store.
        List<CustomKeyValue> list = new ArrayList<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            list.add(new CustomKeyValue(entry.getKey(), entry.getValue()));
        }
        return list;
    }
}
