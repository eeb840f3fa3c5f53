package com.aliyun.emas.apm.components;

/**
 * A component's required dependency; the runtime refuses to start when nothing provides it.
 */
public final class Dependency {
    final Qualified<?> key;

    private Dependency(Qualified<?> key) {
        this.key = key;
    }

    /**
     * Keys the dependency with no qualifier, so only an unqualified registration of the type
     * satisfies it.
     */
    public static Dependency required(Class<?> type) {
        return new Dependency(Qualified.unqualified(type));
    }

    public static Dependency required(Qualified<?> type) {
        return new Dependency(type);
    }
}
