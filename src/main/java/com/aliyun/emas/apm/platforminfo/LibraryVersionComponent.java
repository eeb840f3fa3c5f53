/*
 * Wraps a module's name and version in a Component registered under that name.
 */
package com.aliyun.emas.apm.platforminfo;

import com.aliyun.emas.apm.components.Component;

/**
 * A module's name and version, published as a component.
 */
public final class LibraryVersionComponent {
    public final String name;
    public final String version;

    private LibraryVersionComponent(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Component<LibraryVersionComponent> create(String name, String version) {
        LibraryVersionComponent library = new LibraryVersionComponent(name, version);
        // The instance is built once, and the factory returns that same object for every
        // container, ignoring the container argument.
        return Component.builder(LibraryVersionComponent.class).name(name).factory(container -> library).build();
    }
}
