package com.aliyun.emas.apm.components;

/**
 * Hands out the instance registered for a type, or for a type under a qualifier annotation.
 */
public interface ComponentContainer {
    <T> T get(Class<T> type);

    <T> T get(Qualified<T> type);
}
