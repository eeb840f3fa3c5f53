package com.aliyun.emas.apm.util;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Sampling by rate: 1 keeps everything, 0 or less keeps nothing.
 */
public enum SampleUtils {
    INSTANCE;

    public boolean hitSample(double sampleRate) {
        // nextDouble is in [0, 1), so a rate of 0.25 keeps about a quarter. NaN fails both tests
        // and keeps nothing.
        return sampleRate >= 1 || (sampleRate > 0 && ThreadLocalRandom.current().nextDouble() < sampleRate);
    }
}
