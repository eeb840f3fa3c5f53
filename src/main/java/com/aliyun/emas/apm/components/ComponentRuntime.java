/*
 * Registers components by key in the order given, start instances first and then each registrar's,
 * so a later component with an equal key replaces an earlier one. The constructor fails fast when
 * a dependency key has no component. get runs a key's factory on first request while holding the
 * runtime's lock and caches the result, so after a successful creation that factory is not run
 * again.
 */
package com.aliyun.emas.apm.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

/**
 * Holds every component of the program: the start's own instances and those that the registrars
 * found through ServiceLoader declare. Dependencies are checked before anything is built;
 * instances are made once, lazily, and the eager ones at start.
 */
public final class ComponentRuntime implements ComponentContainer {
    private final Map<Qualified<?>, Component<?>> components = new HashMap<>();
    private final Map<Qualified<?>, Object> instances = new HashMap<>();

    public ComponentRuntime(List<Component<?>> own, Iterable<ComponentRegistrar> registrars) {
        for (Component<?> component : own) {
            components.put(component.provided, component);
        }
        for (ComponentRegistrar registrar : registrars) {
            for (Component<?> component : registrar.getComponents()) {
                components.put(component.provided, component);
            }
        }
        for (Component<?> component : components.values()) {
            for (Dependency dependency : component.dependencies) {
                // Only presence is checked; for example, a component needing the @Background
                // ExecutorService passes because Apm.start registers one.
                if (!components.containsKey(dependency.key)) {
                    throw new IllegalStateException("Unsatisfied dependency for component "
                            + component.name + ": " + dependency.key);
                }
            }
        }
    }

    public static Iterable<ComponentRegistrar> discoverRegistrars() {
        // ServiceLoader creates the registrars lazily, as the constructor iterates them.
        return ServiceLoader.load(ComponentRegistrar.class, ComponentRegistrar.class.getClassLoader());
    }

    public void initializeEagerComponents() {
        for (Component<?> component : new ArrayList<>(components.values())) {
            if (component.eager) {
                get(component.provided);
            }
        }
    }

    @Override
    public <T> T get(Class<T> type) {
        return get(Qualified.unqualified(type));
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Qualified<T> type) {
        // Uses containsKey rather than a null check, so a factory that returned null is not run
        // again.
        if (instances.containsKey(type)) {
            return (T) instances.get(type);
        }
        Component<?> component = components.get(type);
        // An unregistered key yields null, and nothing is cached for it.
        if (component == null) {
            return null;
        }
        // The lock is reentrant, so a factory may call get for its dependencies from inside this
        // call.
        Object instance = component.factory.apply(this);
        instances.put(type, instance);
        return (T) instance;
    }
}
