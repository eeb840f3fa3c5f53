/*
 * Holds one recorded lag: wall-clock and elapsed-realtime bounds, total and thread CPU cost, the
 * threshold, the sampling settings and the grouped stack samples. Values enter only through the
 * nested Builder, whose build copies each field into a new LagInfo through the static setters.
 * After that, LagInfo exposes only getters. No value is derived or checked, so cost is whatever
 * the caller supplied and need not equal endTime minus startTime.
 */
package com.aliyun.emas.apm.crash.internal.lag;

import java.util.List;

/**
 * 卡顿信息
 *
 */

public class LagInfo {
    private long cost;//卡顿总时长
    private long startTime;//逻辑开始时间
    private long endTime;//逻辑结束时间
    private long startElapsedRealtime;//开始的时间戳
    private long endElapsedRealtime;//结束的时间戳
    private long interval;//采样间隔
    private float sampleRate;//采样率
    /**
     * Declared as a raw List, and getStacks hands it out as List<GroupLagStackInfo> through an
     * unchecked conversion, so the elements are expected to be GroupLagStackInfo.
     */
    private List stacks;//堆栈信息
    private long threadCost;//卡顿包含线程总的cpu时间
    private long threshold;//卡顿阈值

    /**
     * Each static setter writes the field of the given instance and returns the value it assigned.
     * build ignores that return value.
     */
    public static long setStartTime(LagInfo info, long startTime) {
        info.startTime = startTime;
        return startTime;
    }

    public static long setEndTime(LagInfo info, long endTime) {
        info.endTime = endTime;
        return endTime;
    }

    public static long setStartElapsedRealtime(LagInfo info, long startElapsedRealtime) {
        info.startElapsedRealtime = startElapsedRealtime;
        return startElapsedRealtime;
    }

    public static long setEndElapsedRealtime(LagInfo info, long endElapsedRealtime) {
        info.endElapsedRealtime = endElapsedRealtime;
        return endElapsedRealtime;
    }

    public static long setCost(LagInfo info, long cost) {
        info.cost = cost;
        return cost;
    }

    public static long setThreadCost(LagInfo info, long threadCost) {
        info.threadCost = threadCost;
        return threadCost;
    }

    public static long setThreshold(LagInfo info, long threshold) {
        info.threshold = threshold;
        return threshold;
    }

    public static long setInterval(LagInfo info, long interval) {
        info.interval = interval;
        return interval;
    }

    public static float setSampleRate(LagInfo info, float sampleRate) {
        info.sampleRate = sampleRate;
        return sampleRate;
    }

    public static List setStacks(LagInfo info, List stacks) {
        info.stacks = stacks;
        return stacks;
    }

    public long getCost() {
        return this.cost;
    }

    public long getEndElapsedRealtime() {
        return this.endElapsedRealtime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public long getInterval() {
        return this.interval;
    }

    public float getSampleRate() {
        return this.sampleRate;
    }

    /**
     * Returns the stored list reference itself, not a copy, so callers that change it change this
     * record.
     */
    public List<GroupLagStackInfo> getStacks() {
        return this.stacks;
    }

    public long getStartElapsedRealtime() {
        return this.startElapsedRealtime;
    }

    public long getStartTime() {
        return this.startTime;
    }

    public long getThreadCost() {
        return this.threadCost;
    }

    public long getThreshold() {
        return this.threshold;
    }

    /**
     * Fields left unset keep the Java defaults: 0 for the longs, 0.0f for sampleRate and null for
     * stacks.
     */
    public static final class Builder {
        private long cost;
        private long startTime;
        private long endTime;
        private long startElapsedRealtime;
        private long endElapsedRealtime;
        private long interval;
        private float sampleRate;
        private long threadCost;
        private long threshold;
        private List stacks;

        public Builder() {
        }

        /**
         * Creates a fresh LagInfo on every call, so one builder can produce several records. For
         * example, a builder given only setCost(500) builds a record with cost 500, both time
         * pairs 0 and stacks null.
         */
        public LagInfo build() {
            LagInfo lagInfo = new LagInfo();
            LagInfo.setStartTime(lagInfo, startTime);
            LagInfo.setEndTime(lagInfo, endTime);
            LagInfo.setStartElapsedRealtime(lagInfo, startElapsedRealtime);
            LagInfo.setEndElapsedRealtime(lagInfo, endElapsedRealtime);
            LagInfo.setCost(lagInfo, cost);
            LagInfo.setThreadCost(lagInfo, threadCost);
            LagInfo.setSampleRate(lagInfo, sampleRate);
            LagInfo.setThreshold(lagInfo, threshold);
            // The list is passed by reference, so every LagInfo built from this builder shares the
            // same stacks list.
            LagInfo.setStacks(lagInfo, stacks);
            LagInfo.setInterval(lagInfo, interval);
            return lagInfo;
        }

        public LagInfo.Builder setCost(long cost) {
            this.cost = cost;
            return this;
        }

        public LagInfo.Builder setEndElapsedRealtime(long endElapsedRealtime) {
            this.endElapsedRealtime = endElapsedRealtime;
            return this;
        }

        public LagInfo.Builder setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        public LagInfo.Builder setInterval(long interval) {
            this.interval = interval;
            return this;
        }

        public LagInfo.Builder setSampleRate(float sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        /**
         * Stores the caller's list reference, so later additions to that list show up in records
         * already built.
         */
        public LagInfo.Builder setStacks(List<GroupLagStackInfo> stacks) {
            this.stacks = stacks;
            return this;
        }

        public LagInfo.Builder setStartElapsedRealtime(long startElapsedRealtime) {
            this.startElapsedRealtime = startElapsedRealtime;
            return this;
        }

        public LagInfo.Builder setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public LagInfo.Builder setThreadCost(long threadCost) {
            this.threadCost = threadCost;
            return this;
        }

        /**
         * The threshold is stored as given; nothing compares it with cost.
         */
        public LagInfo.Builder setThreshold(long threshold) {
            this.threshold = threshold;
            return this;
        }
    }

}
