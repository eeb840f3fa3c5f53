package com.aliyun.emas.apm;

/**
 * When the SDK started, on the wall clock.
 */
public final class StartupTime {
    private final long epochMillis;

    /**
     * Epoch milliseconds; Apm.start passes System.currentTimeMillis().
     */
    public StartupTime(long epochMillis) {
        this.epochMillis = epochMillis;
    }

    public long getEpochMillis() {
        return epochMillis;
    }
}
