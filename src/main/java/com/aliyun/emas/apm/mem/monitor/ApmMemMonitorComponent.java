package com.aliyun.emas.apm.mem.monitor;

/**
 * Listed in ApmOptions' components to turn the memory monitor on.
 */
public final class ApmMemMonitorComponent {
    /**
     * Never instantiated; only the class itself is listed in the options.
     */
    private ApmMemMonitorComponent() {
    }
}
