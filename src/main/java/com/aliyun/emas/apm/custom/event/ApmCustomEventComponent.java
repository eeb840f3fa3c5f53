package com.aliyun.emas.apm.custom.event;

/**
 * Listed in ApmOptions' components to turn custom events on.
 */
public final class ApmCustomEventComponent {
    /**
     * Never instantiated; only the class itself is listed in the options.
     */
    private ApmCustomEventComponent() {
    }
}
