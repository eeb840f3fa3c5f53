package com.aliyun.emas.apm.crash;

/**
 * Listed in ApmOptions' components to turn crash analysis on.
 */
public final class ApmCrashAnalysisComponent {
    /**
     * Only the class object is used, as a marker in the options; no instance is ever made.
     */
    private ApmCrashAnalysisComponent() {
    }
}
