/*
 * Measures the frames of one resumed activity at a time. onActivityPostResumed creates a
 * FrameMetricsMonitor and a FrameRateCalculator and starts a Choreographer callback that re-posts
 * itself. doFrame reports the first frame to PageTracker and feeds the gap between later frames to
 * the calculator. onActivityPrePaused stops both and hands a FrameReport to PageTracker before
 * PageTracker persists the page at post-pause. All state lives in the four fields and is replaced
 * on every resume.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;
import android.view.Choreographer;

/**
 * Frames of the resumed activity: FrameMetricsMonitor counts its slow frames from the window's
 * frame metrics and a Choreographer callback feeds each frame's duration to FrameRateCalculator;
 * when the activity pauses the FrameReport goes to its page event in PageTracker. The first frame
 * after resume ends the page's render span.
 */
public class ActivityTracker implements ActivityLifecycleListener, Choreographer.FrameCallback {
    /**
     * This is the resumed activity being measured; it is null between pause and the next resume,
     * so a stray doFrame does nothing.
     */
    private Activity current;
    private FrameMetricsMonitor monitor;
    private FrameRateCalculator calculator;
    private long lastFrameNanos;

    @Override
    public void onActivityPostResumed(Activity activity, long timestamp) {
        current = activity;
        monitor = new FrameMetricsMonitor();
        monitor.start(activity);
        // The expected frame interval comes from the display refresh rate: 60 Hz gives 1e9 / 60 =
        // 16,666,666 ns after the cast. The same value is passed as both calculator arguments.
        long intervalNanos = (long) (1_000_000_000L / activity.getWindowManager().getDefaultDisplay().getRefreshRate());
        calculator = new FrameRateCalculator(intervalNanos, intervalNanos);
        // Zero means no frame has been seen since this resume, so the next doFrame counts as the
        // first frame.
        lastFrameNanos = 0;
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (current == null) {
            return;
        }
        // The first frame only sets the baseline and ends the render span. Later frames record the
        // gap to the previous frame; for example, frame times of 100,000,000 and 116,700,000 ns
        // give 16,700,000.
        if (lastFrameNanos == 0) {
            PageTracker.getInstance().onFirstFrame(current, System.currentTimeMillis());
        } else {
            calculator.recordFrame(System.nanoTime(), frameTimeNanos - lastFrameNanos);
        }
        lastFrameNanos = frameTimeNanos;
        // Re-posting on every frame keeps the callback running until onActivityPrePaused removes
        // it.
        Choreographer.getInstance().postFrameCallback(this);
    }

    @Override
    public void onActivityPrePaused(Activity activity, long timestamp) {
        // A pause of any activity other than the one being measured is ignored, so it cannot end
        // the current measurement.
        if (activity != current) {
            return;
        }
        Choreographer.getInstance().removeFrameCallback(this);
        // Stats are read before the monitor is stopped; a null result passes null jank counts to
        // summarize.
        FrameMetricsMonitor.FrameStats stats = monitor.getFrameStats();
        monitor.stop(activity);
        PageTracker.getInstance().setFrameReport(activity, calculator.summarize(stats == null ? null
                : new FrameRateCalculator.JankCounts(stats.over16ms, stats.over33ms, stats.over700ms)));
        current = null;
    }

    @Override
    public void onActivityPreCreated(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPostCreated(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPreStarted(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPostStarted(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPreRestarted(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPostRestarted(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPreResumed(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPostPaused(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPreStopped(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPostStopped(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPreDestroyed(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPostDestroyed(Activity activity, long timestamp) {
    }

    private static final ActivityTracker INSTANCE = new ActivityTracker();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }
}
