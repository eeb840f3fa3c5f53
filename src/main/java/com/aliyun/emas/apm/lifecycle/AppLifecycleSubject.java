/*
 * Counts started activities to tell foreground from background, and keeps created but not yet
 * destroyed activities so exitApp can finish them. Observers are called only when the started
 * count goes from 0 to 1 or from 1 to 0, and each gets the activity that caused the change.
 */
package com.aliyun.emas.apm.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Process;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the app's activities: the app is in the foreground while one is started. Observers hear
 * each switch.
 */
public final class AppLifecycleSubject implements Application.ActivityLifecycleCallbacks {
    private static final AppLifecycleSubject INSTANCE = new AppLifecycleSubject();

    private final CopyOnWriteArrayList<LifecycleObserver> observers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Activity> activities = new CopyOnWriteArrayList<>();
    private Application application;
    private int activeActivityCount;
    private int totalActivityCount;

    public static AppLifecycleSubject getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Application application) {
        // Only the first application is registered. Later calls, even with another application,
        // are ignored, so callbacks never arrive twice.
        if (this.application == null) {
            this.application = application;
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public void addObserver(LifecycleObserver observer) {
        // addIfAbsent keeps an observer from being told twice per switch. Copy-on-write lets
        // observers add or remove themselves while being notified.
        observers.addIfAbsent(observer);
    }

    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    public boolean isBackground() {
        // This is also true before any activity has started.
        return activeActivityCount == 0;
    }

    public int getActiveActivityCount() {
        return activeActivityCount;
    }

    public int getTotalActivityCount() {
        return totalActivityCount;
    }

    /**
     * Finishes every living activity, then ends the process.
     */
    public void exitApp() {
        for (Activity activity : activities) {
            activity.finish();
        }
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activeActivityCount++;
        // Counts every start and never goes down.
        totalActivityCount++;
        // For example, A starts (1, foreground), B starts (2, no call), A stops (1), B stops (0,
        // background).
        if (activeActivityCount == 1) {
            for (LifecycleObserver observer : observers) {
                observer.onForeground(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activeActivityCount--;
        if (activeActivityCount == 0) {
            for (LifecycleObserver observer : observers) {
                observer.onBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
