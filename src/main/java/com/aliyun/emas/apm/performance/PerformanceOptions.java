package com.aliyun.emas.apm.performance;

import com.aliyun.emas.apm.ApmProductOptions;

/**
 * Product options of the performance module: with customLaunchEnd the cold launch ends at
 * LaunchAnalysis.reportLaunchEnd or CrossPlatformLaunchAnalysis.endColdLaunch instead of the first
 * resumed activity.
 */
public class PerformanceOptions implements ApmProductOptions {
    /**
     * Fixed at construction; false keeps the first resumed activity as the cold-launch end.
     */
    private final boolean customLaunchEnd;

    public PerformanceOptions(boolean customLaunchEnd) {
        this.customLaunchEnd = customLaunchEnd;
    }

    public boolean isCustomLaunchEnd() {
        return customLaunchEnd;
    }
}
