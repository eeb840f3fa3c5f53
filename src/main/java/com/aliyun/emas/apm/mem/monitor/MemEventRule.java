/*
 * Carries memory-monitoring thresholds on top of EventRule: two Java memory usage limits, a growth
 * limit, and thread, file-descriptor and large-object limits. MemEventRuleTransform fills them
 * from JSON, and a field whose key is absent keeps the -1 set by the constructor.
 */
package com.aliyun.emas.apm.mem.monitor;

import com.aliyun.emas.apm.settings.EventRule;

public class MemEventRule  extends EventRule {
    private double javaMemUsageThreshold;

    private double javaMemUsageMaxThreshold;

    private int javaMemGrowthThreshold;

    private int threadNumThreshold;

    private int fdNumThreshold;

    private int javaLargeObjectThreshold; //java大对象的阈值

    /**
     * -1 marks a threshold as unset; ThreadCountRule, for example, falls back to 700 threads when
     * getThreadNumThreshold is not positive.
     */
    public MemEventRule() {
        super();
        this.javaMemUsageThreshold = -1d;
        this.javaMemUsageMaxThreshold = -1d;
        this.javaMemGrowthThreshold = -1;
        this.threadNumThreshold = -1;
        this.fdNumThreshold = -1;
        this.javaLargeObjectThreshold = -1;
    }

    public void setJavaMemUsageMaxThreshold(double javaMemUsageMaxThreshold) {
        this.javaMemUsageMaxThreshold = javaMemUsageMaxThreshold;

    }

    public double getJavaMemUsageMaxThreshold() {
        return this.javaMemUsageMaxThreshold;
    }

    public void setJavaMemUsageThreshold(double javaMemUsageThreshold) {
        this.javaMemUsageThreshold = javaMemUsageThreshold;

    }

    public double getJavaMemUsageThreshold() {
        return this.javaMemUsageThreshold;
    }

    public void setJavaMemGrowthThreshold(int javaMemGrowthThreshold) {
        this.javaMemGrowthThreshold = javaMemGrowthThreshold;

    }

    public int getJavaMemGrowthThreshold() {
        return this.javaMemGrowthThreshold;
    }

    public void setFdNumThreshold(int fdNumThreshold) {
        this.fdNumThreshold = fdNumThreshold;

    }

    public int getFdNumThreshold() {
        return this.fdNumThreshold;
    }

    public void setThreadNumThreshold(int threadNumThreshold) {
        this.threadNumThreshold = threadNumThreshold;

    }

    public int getThreadNumThreshold() {
        return this.threadNumThreshold;
    }

    /**
     * Stored in units of 1024 bytes, as the byte getter multiplies it; no getter returns the raw
     * value.
     */
    public void setJavaLargeObjectThreshold(int javaLargeObjectThreshold) {
        this.javaLargeObjectThreshold = javaLargeObjectThreshold;
    }

    // Scales the configured value by 1024; non-positive values are returned unchanged.
    public int getJavaLargeObjectThresholdBytes() {
        if (this.javaLargeObjectThreshold <= 0) {
            return this.javaLargeObjectThreshold;
        }
        // Example: a configured 512 gives 524288 bytes; configured values above 2097151 overflow
        // int and wrap.
        return this.javaLargeObjectThreshold * 1024;
    }

}
