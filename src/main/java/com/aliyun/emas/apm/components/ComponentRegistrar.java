package com.aliyun.emas.apm.components;

import java.util.List;

/**
 * Declares a module's components. Every registrar of the program is listed in
 * META-INF/services/com.aliyun.emas.apm.components.ComponentRegistrar and found by ComponentRuntime.
 */
public interface ComponentRegistrar {
    /**
     * Called once per registrar by the ComponentRuntime constructor.
     */
    List<Component<?>> getComponents();
}
