/*
 * Singleton that fans each activity lifecycle event out to a fixed list of listeners: the page
 * lifecycle tracker, page tracker and activity tracker singletons, added in the constructor. Every
 * callback loops over the list in that order and passes the activity and timestamp unchanged. It
 * also holds a PerformanceController reference that other code can set and read; dispatch never
 * uses it.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * activity lifecycle callback group
 *
 * <p>Dispatches each activity lifecycle event to the registered trackers.</p>
 */
public final class ActivityListenerGroup implements ActivityLifecycleListener {
    /**
     * Filled only in the constructor and never changed afterwards; the order of the add calls is
     * the dispatch order.
     */
    private final List<ActivityLifecycleListener> listeners;
    /**
     * Stored by setTracker and returned by getTracker; null until setTracker is first called.
     */
    private PerformanceController tracker;

    /**
     * 初始化监听者，将需要的生命周期回调添加至 listeners 对应集合
     */
    private ActivityListenerGroup() {
        listeners = new ArrayList<>();
        // Each listener comes from its own singleton accessor, so building the group also obtains
        // those three instances.
        listeners.add(PageLifecycleTracker.getInstance());
        listeners.add(PageTracker.getInstance());
        listeners.add(ActivityTracker.getInstance());
    }

    @Override
    public void onActivityPostDestroyed(Activity activity, long timestamp) {
        // An exception from one listener leaves the loop, so listeners later in the list miss that
        // event.
        for (ActivityLifecycleListener listener: listeners) {
            listener.onActivityPostDestroyed(activity, timestamp);
        }
    }

    @Override
    public void onActivityPostCreated(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener: listeners) {
            listener.onActivityPostCreated(activity, timestamp);
        }
    }

    @Override
    public void onActivityPrePaused(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener: listeners) {
            listener.onActivityPrePaused(activity, timestamp);
        }
    }

    @Override
    public void onActivityPreRestarted(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener: listeners) {
            listener.onActivityPreRestarted(activity, timestamp);
        }
    }

    @Override
    public void onActivityPreStarted(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener: listeners) {
            listener.onActivityPreStarted(activity, timestamp);
        }
    }

    @Override
    public void onActivityPostResumed(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener: listeners) {
            listener.onActivityPostResumed(activity, timestamp);
        }
    }

    @Override
    public void onActivityPostStopped(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener: listeners) {
            listener.onActivityPostStopped(activity, timestamp);
        }
    }

    @Override
    public void onActivityPostRestarted(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener: listeners) {
            listener.onActivityPostRestarted(activity, timestamp);
        }
    }

    @Override
    public void onActivityPreCreated(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener: listeners) {
            listener.onActivityPreCreated(activity, timestamp);
        }
    }

    @Override
    public void onActivityPostPaused(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener: listeners) {
            listener.onActivityPostPaused(activity, timestamp);
        }
    }

    @Override
    public void onActivityPostStarted(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener: listeners) {
            listener.onActivityPostStarted(activity, timestamp);
        }
    }

    @Override
    public void onActivityPreStopped(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener: listeners) {
            listener.onActivityPreStopped(activity, timestamp);
        }
    }

    @Override
    public void onActivityPreResumed(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener: listeners) {
            listener.onActivityPreResumed(activity, timestamp);
        }
    }

    @Override
    public void onActivityPreDestroyed(Activity activity, long timestamp) {
        for (ActivityLifecycleListener listener: listeners) {
            listener.onActivityPreDestroyed(activity, timestamp);
        }
    }

    /**
     * INSTANCE is built when Holder is first initialized, on the first getInstance call. JVM class
     * initialization runs this once, even with concurrent callers.
     */
    public abstract static class Holder {
        private static final ActivityListenerGroup INSTANCE = new ActivityListenerGroup();

        public static ActivityListenerGroup getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Get Activity Listener Instance
     * @return Activity Listener
     */
    public static ActivityListenerGroup getInstance() {
        // Delegates to Holder, so the group and its listeners are created lazily on first use.
        return Holder.getInstance();
    }

    /**
     * Set tracker. We just hold this reference
     * @param tracker PerformanceController instance
     */
    public void setTracker(PerformanceController tracker) {
        // No null check; passing null clears the reference.
        this.tracker = tracker;
    }

    /**
     * Get tracker
     * @return PerformanceController instance
     */
    public PerformanceController getTracker() {
        return this.tracker;
    }
}
