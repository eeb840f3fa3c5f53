package com.aliyun.emas.apm.performance;

/**
 * Listed in ApmOptions' components to turn performance monitoring (launch, pages, frames) on.
 */
public final class ApmPerformanceComponent {
    /**
     * Not instantiable; only the class object is used, as a marker.
     */
    private ApmPerformanceComponent() {
    }
}
