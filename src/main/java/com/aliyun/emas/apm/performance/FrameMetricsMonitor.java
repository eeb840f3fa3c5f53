/*
 * Counts slow frames for one Activity by attaching a FrameMetricsAggregator and bucketing its
 * total-duration histogram against three thresholds. start registers the Activity and sets the
 * started flag. getFrameStats reads the aggregator only while that flag is set. stop detaches the
 * Activity and resets the histogram. Counts are cumulative since start, and FrameStats.subtract
 * turns two snapshots into the increase between them.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;
import android.util.SparseIntArray;

import androidx.core.app.FrameMetricsAggregator;

/**
 * 基于 Window 帧指标回调的卡顿帧采集器。
 */
public class FrameMetricsMonitor {

    /** 帧统计数据 */
    public static class FrameStats {
        /** 超过 16ms 的帧数（丢帧） */
        public final int over16ms;
        /** 超过 33ms 的帧数（卡顿） */
        public final int over33ms;
        /** 超过 700ms 的帧数（冻结） */
        public final int over700ms;

        public FrameStats(int over16ms, int over33ms, int over700ms) {
            // Negative values clamp to zero, so a subtract whose current snapshot is smaller than
            // its baseline (for example, after a stop/start reset) yields 0 rather than a negative
            // count.
            this.over16ms = Math.max(0, over16ms);
            this.over33ms = Math.max(0, over33ms);
            this.over700ms = Math.max(0, over700ms);
        }

        /**
         * 计算两次快照之间的差值。
         *
         * @param baseline 基线快照
         * @return 增量帧统计
         */
        public FrameStats subtract(FrameStats baseline) {
            if (baseline == null) {
                // A null baseline means there is no earlier snapshot, so the full cumulative
                // counts are the delta.
                return this;
            }
            return new FrameStats(
                    over16ms - baseline.over16ms,
                    over33ms - baseline.over33ms,
                    over700ms - baseline.over700ms);
        }
    }

    /**
     * Built with the default constructor, so it tracks the total-duration metric only, which is
     * why getFrameStats reads index 0.
     */
    private final FrameMetricsAggregator frameMetrics = new FrameMetricsAggregator();

    /**
     * Guards against adding or removing twice. It becomes true only after add succeeds.
     */
    private boolean started = false;

    public FrameMetricsMonitor() {

    }

    /**
     * 是否支持帧指标采集。
     */
    public boolean isSupported() {
        return true;
    }

    /**
     * 停止监听并清除状态。
     */
    public void stop(Activity activity) {
        if (!started) {
            return;
        }
        try {
            frameMetrics.remove(activity);
        } catch (RuntimeException e) {
            // 监听器可能已被移除，忽略
        }
        // 重置累计的帧耗时分布
        frameMetrics.reset();
        // stop resets the histogram before clearing this flag, so the next start counts from an
        // empty histogram.
        started = false;
    }

    /**
     * 开始监听指定 Activity 的帧指标。
     *
     * @param activity 目标 Activity
     */
    public void start(Activity activity) {
        // isSupported always returns true, so only the flag gates registration. A second start
        // while started is ignored, even for a different Activity.
        if (isSupported() && !started) {
            try {
                frameMetrics.add(activity);
                started = true;
            } catch (RuntimeException e) {
                // 注册失败
                started = false;
            }
        }
    }

    public FrameStats getFrameStats() {
        if (!started) {
            return null;
        }
        SparseIntArray[] metrics = frameMetrics.getMetrics();
        // The array, or the total-duration slot in it, can be empty or null before any frame is
        // recorded, and this returns null rather than zero counts.
        if (metrics.length == 0) {
            return null;
        }
        SparseIntArray counts = metrics[0];
        if (counts == null) {
            return null;
        }
        int over16ms = 0;
        int over33ms = 0;
        int over700ms = 0;
        // Keys are frame durations in whole milliseconds and values are frame counts. A frame
        // counts toward every threshold it exceeds, and comparisons are strict. Example: {10:50,
        // 16:4, 20:3, 40:2, 800:1} gives over16=6, over33=3, over700=1.
        for (int i = 0, size = counts.size(); i < size; i++) {
            int durationMs = counts.keyAt(i);
            int frames = counts.valueAt(i);
            if (durationMs > 16) {
                over16ms += frames;
            }
            if (durationMs > 33) {
                over33ms += frames;
            }
            if (durationMs > 700) {
                over700ms += frames;
            }
        }
        return new FrameStats(over16ms, over33ms, over700ms);
    }
}
