package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.ApmProductOptions;

/**
 * Product options of the crash module: ptraceDisabled keeps the native handler from tracing the
 * crashed process.
 */
public class CrashAnalysisOptions implements ApmProductOptions {
    private final boolean ptraceDisabled;

    /**
     * Fixed at construction, so the setting cannot change after the options are built.
     */
    public CrashAnalysisOptions(boolean ptraceDisabled) {
        this.ptraceDisabled = ptraceDisabled;
    }

    public boolean isPtraceDisabled() {
        return ptraceDisabled;
    }
}
