/*
 * Acts as a value key for an event's spans. Two keys are equal when both name and type match, with
 * null counting as equal to null, so it works as a hash-map key.
 */
package com.aliyun.emas.apm;

import java.util.Objects;

/**
 * Identifies a span of an event by name and type.
 */
public final class SpanKey {
    private final String name;
    private final String type;

    public SpanKey(String name, String type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SpanKey)) {
            return false;
        }
        SpanKey other = (SpanKey) o;
        return Objects.equals(name, other.name) && Objects.equals(type, other.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }
}
