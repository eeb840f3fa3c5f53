package com.aliyun.emas.apm.crash.internal.lag;

/**
 * One sampled main-thread stack and how many samples in a row found it.
 */
public class LagStackInfo {
    private final StackTraceElement[] stack;
    /**
     * Starts at 1, because the sample that created it counts as the first.
     */
    private int count = 1;

    public LagStackInfo(StackTraceElement[] stack) {
        this.stack = stack;
    }

    public StackTraceElement[] getStack() {
        return stack;
    }

    public int getCount() {
        return count;
    }

    public void incrementCount() {
        count++;
    }
}
