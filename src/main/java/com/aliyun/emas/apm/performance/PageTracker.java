/*
 * Keeps one open PageEvent per live activity in a weak, synchronized map. Every Pre/Post hook
 * creates the event on demand and records its stage as a span. Post-resume also starts a "render"
 * span, which onFirstFrame closes from ActivityTracker; ActivityTracker attaches its FrameReport
 * at pre-pause. Post-pause removes the event and persists it. Methods that only look up an event
 * do nothing for an activity that has none open.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;

import com.aliyun.emas.apm.session.Event;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page event per activity visit: it opens at the activity's first lifecycle hook, records the
 * lifecycle stages, the render span from resume to the first frame, PageAnalysis spans and the
 * frames from ActivityTracker, and is persisted through the page session controller under the
 * "page" rule when the activity pauses.
 */
public class PageTracker implements ActivityLifecycleListener {
    /**
     * Weak keys let an entry go once its activity is collected; post-destroy also removes the
     * entry explicitly.
     */
    private final Map<Activity, PageEvent> pages = Collections.synchronizedMap(new WeakHashMap<>());

    static final class PageEvent extends Event {
        private final String pageName;
        private FrameReport frameReport;

        PageEvent(String pageName) {
            super("page");
            this.pageName = pageName;
        }

        @Override
        public JSONObject getAttributes() throws JSONException {
            // The only attribute is the activity's class name.
            return new JSONObject().put("pageName", pageName);
        }

        @Override
        public JSONObject getMetrics() throws JSONException {
            // There are no metrics when ActivityTracker did not deliver a frame report before
            // post-pause.
            return frameReport != null ? frameReport.toJson() : null;
        }
    }

    private PageEvent page(Activity activity, long timestamp) {
        // The lock makes lookup-then-insert atomic, so two hooks for the same activity cannot
        // create two events.
        synchronized (pages) {
            PageEvent event = pages.get(activity);
            if (event == null) {
                event = new PageEvent(activity.getClass().getName());
                // The first creating hook of a visit sets its start time. After a stop, that hook
                // is onActivityPreRestarted; after a pause alone, it is onActivityPreResumed.
                event.setStartTime(timestamp);
                pages.put(activity, event);
            }
            return event;
        }
    }

    public void startSpan(Activity activity, String name, long timestamp) {
        // This only looks the event up, so spans requested while no event is open, for example
        // after a pause, are dropped.
        PageEvent event = pages.get(activity);
        if (event != null) {
            event.startSpan(name, "custom", timestamp);
        }
    }

    public void endSpan(Activity activity, String name, long timestamp) {
        PageEvent event = pages.get(activity);
        if (event != null) {
            event.endSpan(name, "custom", timestamp);
        }
    }

    void onFirstFrame(Activity activity, long timestamp) {
        PageEvent event = pages.get(activity);
        if (event != null) {
            // The render span has no category, unlike the custom spans.
            event.endSpan("render", timestamp);
        }
    }

    void setFrameReport(Activity activity, FrameReport frameReport) {
        PageEvent event = pages.get(activity);
        if (event != null) {
            // ActivityTracker calls this at pre-pause, before onActivityPostPaused persists the
            // event, so the report is included.
            event.frameReport = frameReport;
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, long timestamp) {
        page(activity, timestamp).startSpan("onCreate", timestamp);
    }

    @Override
    public void onActivityPostCreated(Activity activity, long timestamp) {
        page(activity, timestamp).endSpan("onCreate", timestamp);
    }

    @Override
    public void onActivityPreStarted(Activity activity, long timestamp) {
        page(activity, timestamp).startSpan("onStart", timestamp);
    }

    @Override
    public void onActivityPostStarted(Activity activity, long timestamp) {
        page(activity, timestamp).endSpan("onStart", timestamp);
    }

    @Override
    public void onActivityPreRestarted(Activity activity, long timestamp) {
        page(activity, timestamp).startSpan("onRestart", timestamp);
    }

    @Override
    public void onActivityPostRestarted(Activity activity, long timestamp) {
        page(activity, timestamp).endSpan("onRestart", timestamp);
    }

    @Override
    public void onActivityPreResumed(Activity activity, long timestamp) {
        page(activity, timestamp).startSpan("onResume", timestamp);
    }

    @Override
    public void onActivityPostResumed(Activity activity, long timestamp) {
        PageEvent event = page(activity, timestamp);
        event.endSpan("onResume", timestamp);
        event.startSpan("render", timestamp);
    }

    @Override
    public void onActivityPrePaused(Activity activity, long timestamp) {
    }

    /**
     * The visit ends here; the next resume opens a new page event.
     */
    @Override
    public void onActivityPostPaused(Activity activity, long timestamp) {
        // Removing the event first means a later hook opens a new one. If no controller is
        // available, the removed event is dropped without being persisted.
        PageEvent event = pages.remove(activity);
        PerformanceController controller = ActivityListenerGroup.getInstance().getTracker();
        if (event != null && controller != null) {
            event.setEndTime(timestamp);
            controller.persistEvent("page", controller.getPageSession(), event);
        }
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
        // Drops any event still open for the activity without persisting it.
        pages.remove(activity);
    }

    private static final PageTracker INSTANCE = new PageTracker();

    public static PageTracker getInstance() {
        return INSTANCE;
    }
}
