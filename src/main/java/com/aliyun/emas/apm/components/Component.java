/*
 * Describes one injectable type: the key it is registered under, the keys it needs, how to create
 * it and whether it is created at start. Builder collects these, and ComponentRuntime checks the
 * dependencies and calls the factory with itself as the container.
 */
package com.aliyun.emas.apm.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * A provided type with its dependencies and factory. Eager components are created when the SDK
 * starts; the others on first lookup.
 */
public final class Component<T> {
    final String name;
    final Qualified<? super T> provided;
    final List<Dependency> dependencies;
    final Function<ComponentContainer, T> factory;
    final boolean eager;

    private Component(Builder<T> builder) {
        this.name = builder.name;
        this.provided = builder.provided;
        this.dependencies = Collections.unmodifiableList(builder.dependencies);
        this.factory = builder.factory;
        this.eager = builder.eager;
    }

    /**
     * Registers under the unqualified key of the type; a qualified key can be given only through
     * of.
     */
    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(Qualified.unqualified(type));
    }

    /**
     * A component that is already built, such as the start's own instances.
     */
    public static <T> Component<T> of(Qualified<? super T> type, T instance) {
        // The factory ignores the container and returns the same instance each time.
        return new Builder<T>(type).factory(container -> instance).build();
    }

    public static final class Builder<T> {
        private final Qualified<? super T> provided;
        private final List<Dependency> dependencies = new ArrayList<>();
        private String name;
        private Function<ComponentContainer, T> factory;
        private boolean eager;

        private Builder(Qualified<? super T> provided) {
            this.provided = provided;
            // The default name is the key's text, such as "java.lang.String", and it appears in
            // runtime error messages.
            this.name = provided.toString();
        }

        public Builder<T> name(String name) {
            this.name = name;
            return this;
        }

        public Builder<T> add(Dependency dependency) {
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(Function<ComponentContainer, T> factory) {
            this.factory = factory;
            return this;
        }

        /**
         * Only ComponentRuntime.initializeEagerComponents reads this flag.
         */
        public Builder<T> eagerInDefaultApp() {
            this.eager = true;
            return this;
        }

        public Component<T> build() {
            // A component without a factory fails here, with its name in the message, rather than
            // later at lookup.
            if (factory == null) {
                throw new IllegalStateException("Missing factory for component " + name);
            }
            return new Component<>(this);
        }
    }
}
