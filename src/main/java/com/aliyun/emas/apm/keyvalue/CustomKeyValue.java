/*
 * An immutable pair fixed at construction. Nothing checks either field, so a null key or value
 * passes through.
 */
package com.aliyun.emas.apm.keyvalue;

/**
 * One global custom attribute.
 */
public final class CustomKeyValue {
    private final String key;
    private final String value;

    public CustomKeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
