/*
 * Keeps a done flag so that, whichever end path fires first, the event is persisted at most once.
 * The end paths are the post-resume default end, a custom cold end, onEnd/onComplete, and
 * cancel/end. Stage hooks record Pre/Post pairs as spans until the session is done; named spans go
 * under the "custom" category. The call order is: construct, start, then the hooks. Persisting
 * needs an active session and a PerformanceController from ActivityListenerGroup.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;

import com.aliyun.emas.apm.session.Span;

/**
 * One launch: started with its code (1 a page entered by hand, 2 cold, 3 hot), it records the
 * activity stages and the launch stages into a LaunchEvent and, when the launch ends, persists it
 * through the launch session controller under the "startup" rule. A cold launch with a custom end
 * ends at endColdLaunch instead of the first resumed activity.
 */
public class PageSession {
    private final long timestamp;
    private final String pageName;
    private LaunchEvent event = new LaunchEvent();
    private int launchType;
    /**
     * When this is false, finish still marks the session done but persists nothing.
     */
    private boolean active = true;
    private boolean done = false;

    public PageSession(long timestamp) {
        this(timestamp, null);
    }

    public PageSession(long timestamp, Activity activity) {
        this.timestamp = timestamp;
        // The page name is the activity's class name, or null when the constructor without an
        // activity is used.
        this.pageName = activity != null ? activity.getClass().getName() : null;
    }

    /**
     * A cold launch takes over the event that holds the Application's stages.
     */
    public void start(int launchType) {
        this.launchType = launchType;
        // Only launch type 2 swaps in the shared cold-launch event; any other type keeps the fresh
        // LaunchEvent.
        if (launchType == 2) {
            event = PageLifecycleTracker.getInstance().takeColdLaunchEvent();
        }
        event.setLaunchType(launchType);
        event.setPageName(pageName);
        // A start time already set on the event is kept; only an unset (0) one takes the
        // construction timestamp.
        if (event.getStartTime() == 0) {
            event.setStartTime(timestamp);
        }
    }

    public LaunchEvent getEvent() {
        return event;
    }

    public boolean isDone() {
        return done;
    }

    public void begin(long timestamp) {
        // Unlike start, this overwrites any existing start time.
        event.setStartTime(timestamp);
    }

    public void onBegin(long timestamp) {
        begin(timestamp);
    }

    public void onMark(long timestamp) {
        markLaunch(timestamp);
    }

    public void markLaunch(long timestamp) {
        event.putExtra("markTime", timestamp);
    }

    public void onEnd(long timestamp) {
        // onEnd and onComplete finish the launch even when a custom cold-launch end is configured.
        finish(timestamp, false);
    }

    public void onComplete(long timestamp) {
        finish(timestamp, false);
    }

    /**
     * The default end, which a custom cold-launch end overrides.
     */
    public void onFinish(long timestamp) {
        if (!isCustomEnd()) {
            finish(timestamp, false);
        }
    }

    public void endCustom(long timestamp) {
        // Only a cold launch with custom end enabled finishes here, and the end is flagged as
        // custom.
        if (isCustomEnd()) {
            finish(timestamp, true);
        }
    }

    public void onNamedBegin(String name, long timestamp) {
        event.startSpan(name, "custom", timestamp);
    }

    public void onNamedMark(String name, long timestamp) {
        event.endSpan(name, "custom", timestamp);
    }

    public void onNamedEnd(String name, long timestamp) {
        // onNamedMark and onNamedEnd both close the named span at the given time.
        event.endSpan(name, "custom", timestamp);
    }

    public void onNamedFinish(String name, long timestamp) {
        Span span = event.findSpan(name, "custom");
        // An endTime of 0 means the span is still open, so a span that has already ended keeps its
        // first end time.
        if (span != null && span.endTime == 0) {
            event.endSpan(name, "custom", timestamp);
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void putExtra(String key, Object value) {
        event.putExtra(key, value);
    }

    /**
     * Ends the session without a report, as does end() for a launch that has not ended.
     */
    public void cancel() {
        done = true;
    }

    public void end() {
        done = true;
    }

    public void onActivityPreCreated(Activity activity, long timestamp) {
        stage("activityCreate", timestamp, true);
    }

    public void onActivityPostCreated(Activity activity, long timestamp) {
        stage("activityCreate", timestamp, false);
    }

    public void onActivityPreStarted(Activity activity, long timestamp) {
        stage("activityStart", timestamp, true);
    }

    public void onActivityPostStarted(Activity activity, long timestamp) {
        stage("activityStart", timestamp, false);
    }

    public void onActivityPreRestarted(Activity activity, long timestamp) {
        stage("activityRestart", timestamp, true);
    }

    public void onActivityPostRestarted(Activity activity, long timestamp) {
        stage("activityRestart", timestamp, false);
    }

    public void onActivityPreResumed(Activity activity, long timestamp) {
        stage("activityResume", timestamp, true);
    }

    public void onActivityPostResumed(Activity activity, long timestamp) {
        stage("activityResume", timestamp, false);
        // Post-resume is the default end. The resume span is closed first so it is part of the
        // persisted event; then onFinish ends the launch unless a custom cold end is awaited.
        onFinish(timestamp);
    }

    private void stage(String name, long timestamp, boolean start) {
        // Once the session is done, stage hooks are ignored, so stages after the launch end are
        // not recorded.
        if (done) {
            return;
        }
        if (start) {
            event.startSpan(name, timestamp);
        } else {
            event.endSpan(name, timestamp);
        }
    }

    private boolean isCustomEnd() {
        // Both conditions are needed: the launch must be cold (type 2) and the tracker's
        // custom-end setting must be on. Any other launch type always ends at the default end.
        return launchType == 2 && PageLifecycleTracker.getInstance().isCustomColdLaunchEnd();
    }

    private synchronized void finish(long endTime, boolean customEnd) {
        // done is checked and set under the lock, so of several concurrent end calls only the
        // first gets past this point.
        if (done) {
            return;
        }
        done = true;
        PerformanceController controller = ActivityListenerGroup.getInstance().getTracker();
        // Without an active session or a controller, the launch ends silently; done stays set, so
        // it is never persisted later.
        if (!active || controller == null) {
            return;
        }
        event.setEndTime(endTime);
        event.setCustomLaunchEnd(customEnd);
        // The event is persisted under "startup" through the launch session, not the page session.
        controller.persistEvent("startup", controller.getLaunchSession(), event);
    }
}
