/*
 * Serves as a lookup key pairing a type with an optional qualifier annotation. Equality needs both
 * to match, so qualified(Background.class, ExecutorService.class) and
 * unqualified(ExecutorService.class) are separate keys.
 */
package com.aliyun.emas.apm.components;

import java.lang.annotation.Annotation;
import java.util.Objects;

/**
 * A type, optionally under a qualifier annotation; the key components are registered and looked up
 * by.
 */
public final class Qualified<T> {
    private final Class<? extends Annotation> qualifier;
    private final Class<T> type;

    private Qualified(Class<? extends Annotation> qualifier, Class<T> type) {
        this.qualifier = qualifier;
        this.type = type;
    }

    public static <T> Qualified<T> qualified(Class<? extends Annotation> qualifier, Class<T> type) {
        return new Qualified<>(qualifier, type);
    }

    public static <T> Qualified<T> unqualified(Class<T> type) {
        // A null qualifier marks the plain key, and equals and hashCode treat null as an ordinary
        // value.
        return new Qualified<>(null, type);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Qualified)) {
            return false;
        }
        Qualified<?> other = (Qualified<?>) o;
        return type.equals(other.type) && Objects.equals(qualifier, other.qualifier);
    }

    @Override
    public int hashCode() {
        return Objects.hash(qualifier, type);
    }

    @Override
    public String toString() {
        // Gives "java.lang.String" for an unqualified key and "@pkg.Qual java.lang.String" for a
        // qualified one; Component uses this as its default name.
        return qualifier == null ? type.getName() : "@" + qualifier.getName() + " " + type.getName();
    }
}
