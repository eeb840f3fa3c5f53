/*
 * Accumulates per-frame durations into an average FPS and slow-frame counts. recordFrame adds each
 * positive duration to a running count and total, and bumps the 16.7, 33.3 and 700 ms counters.
 * summarize divides frames by total time, multiplies by a scale fixed at construction, caps the
 * result at 60 and rounds it. Nothing resets the counters, so repeated summarize calls report
 * totals since construction.
 */
package com.aliyun.emas.apm.performance;

/**
 * 帧率和卡顿统计计算器。
 * <p>支持：
 * <ul>
 *   <li>基于屏幕刷新率计算真实帧率（FPS），帧率上限为 60</li>
 *   <li>卡顿超过 16ms / 33ms / 700ms 的累计次数</li>
 * </ul>
 */
public class FrameRateCalculator {

    /** 快照：整个周期内的累计卡顿计数 */
    public static class JankCounts {
        public final int over16;
        public final int over33;
        public final int over700;

        public JankCounts(int over16, int over33, int over700) {
            this.over16 = Math.max(0, over16);
            this.over33 = Math.max(0, over33);
            this.over700 = Math.max(0, over700);
        }
    }

    /**
     * Multiplier from computeFpsScale, fixed at construction and applied to every summarize
     * result.
     */
    private final double fpsScale;
    /**
     * Only returned by getRefreshIntervalNanos. The FPS math here never reads it.
     */
    private final long refreshIntervalNanos;

    private int frameCount = 0;
    private long totalFrameNanos = 0;
    private int slow16Count = 0;
    private int slow33Count = 0;
    private int slow700Count = 0;

    /**
     * @param refreshIntervalNanos 屏幕刷新间隔（纳秒）
     * @param intervalNanos        当前真实刷新间隔，用于将 FPS 归一化到 60fps 设备
     */
    public FrameRateCalculator(long refreshIntervalNanos, long intervalNanos) {
        this.refreshIntervalNanos = refreshIntervalNanos;
        this.fpsScale = computeFpsScale(intervalNanos);
    }

    /**
     * 获取构造时传入的屏幕刷新间隔（纳秒）。
     */
    public long getRefreshIntervalNanos() {
        return refreshIntervalNanos;
    }

    /**
     * 记录一帧。
     *
     * @param frameTimeNanos 帧渲染时间（纳秒）
     */
    public void recordFrame(long nowNanos, long frameTimeNanos) {
        // nowNanos is not used. A zero or negative duration is dropped entirely and not counted as
        // a frame.
        if (frameTimeNanos > 0) {
            frameCount++;
            totalFrameNanos += frameTimeNanos;
            // 16_666_667 ns is one 60 Hz frame rounded up and 33_333_334 ns is two. A frame of
            // exactly that length does not count.
            if (frameTimeNanos > 16_666_667L) {
                slow16Count++;
            }
            if (frameTimeNanos > 33_333_334L) {
                slow33Count++;
            }
            if (frameTimeNanos > 700_000_000L) {
                slow700Count++;
            }
        }
    }

    /**
     * 生成本周期的性能报告。
     *
     * @param cumulativeJanks 基于系统帧指标的累计卡顿计数；
     *                        如果为 {@code null}，则使用本计算器内部累计的卡顿计数。
     * @return FrameReport 包含帧率 + 卡顿计数
     */
    public FrameReport summarize(JankCounts cumulativeJanks) {
        double fps = 0.0;
        if (frameCount > 0 && totalFrameNanos > 0) {
            // Example: 50 frames totalling 1 s gives 50 fps. With an interval of 8_333_333 ns (120
            // Hz) the scale is 0.5, giving 25.0. The value is then capped at 60.
            fps = (frameCount * 1_000_000_000.0 / totalFrameNanos) * fpsScale;
            fps = Math.min(fps, 60.0);
        }

        // A non-null cumulativeJanks replaces all three internal counters together. frameCount
        // always comes from this calculator.
        int over16 = cumulativeJanks != null ? cumulativeJanks.over16 : slow16Count;
        int over33 = cumulativeJanks != null ? cumulativeJanks.over33 : slow33Count;
        int over700 = cumulativeJanks != null ? cumulativeJanks.over700 : slow700Count;

        return new FrameReport(
                roundTo2(fps), frameCount, over16, over33, over700);
    }

    private static double roundTo2(double value) {
        // Rounds half up to two decimals, for example 59.996 becomes 60.0.
        return Math.round(value * 100.0) / 100.0;
    }

    private static double computeFpsScale(long intervalNanos) {
        // A non-positive interval means the rate is unknown, so FPS is left unscaled.
        if (intervalNanos <= 0) {
            return 1.0;
        }
        double refreshRateHz = 1_000_000_000.0 / intervalNanos;
        // Within 0.01 Hz of 60 counts as 60, so 16_666_667 ns (about 59.99999 Hz) gets a scale of
        // exactly 1.0.
        if (Math.abs(refreshRateHz - 60.0) < 0.01) {
            return 1.0;
        }
        return 60.0 / refreshRateHz;
    }
}
