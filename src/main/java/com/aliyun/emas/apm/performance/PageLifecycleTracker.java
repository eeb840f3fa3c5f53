/*
 * Singleton that turns Activity lifecycle callbacks into PageSession objects and forwards
 * callbacks and API calls to the current one. Counters of created and started activities decide
 * when sessions open and end: a pre-create with nothing started opens type 2, a restart after more
 * than 30 000 timestamp units in background opens type 3, startNew opens type 1, and destroying
 * the last created activity ends the session. Named-stage, mark, active, extra, cancel and cleanup
 * calls capture the current session and post to UiExecutor, acting only if it is still current.
 * Application-stage spans collect in a pending cold LaunchEvent until takeColdLaunchEvent hands it
 * over.
 */
package com.aliyun.emas.apm.performance;

import android.app.Activity;

import com.aliyun.emas.apm.concurrent.UiExecutor;

/**
 * 前台 Activity 生命周期跟踪器。
 *
 * <p>设计原则：
 * <ul>
 *   <li>内部持有当前 {@link PageSession} 引用</li>
 *   <li>单例模式（由 {@link Holder} 持有实例）</li>
 *   <li>根据 Activity 生命周期自动创建、转发和结束 PageSession</li>
 *   <li>部分操作通过 {@link UiExecutor} 调度到 UI 线程，只对仍为当前实例的 PageSession 生效</li>
 * </ul>
 */
public class PageLifecycleTracker implements ActivityLifecycleListener {

    // ========== 当前活跃页面 ==========
    private PageSession pageSession = null;

    /**
     * Time at which the started count last fell to 0. Its initial 0 means the first restart is
     * measured from 0.
     */
    private long lastStopTime = 0L;

    @Override
    public void onActivityPreCreated(Activity activity, long timestamp) {

        // Counted before the session check so that onActivityPostDestroyed can balance it
        // regardless of which branch runs.
        created++;
        // started == 0 means no activity is visible. If another activity is already started, no
        // session is opened here.
        if (pageSession == null && started == 0) {
            // 没有活跃会话且没有已启动的页面时创建新实例
            pageSession = new PageSession(timestamp, activity);
            pageSession.start(2);
        }
        // Runs after creation, so a newly opened session also receives this pre-create event.
        if (pageSession != null) {
            pageSession.onActivityPreCreated(activity, timestamp);
        }
    }

    @Override
    public void onActivityPostCreated(Activity activity, long timestamp) {

        if (pageSession != null) {
            pageSession.onActivityPostCreated(activity, timestamp);
        }
    }


    @Override
    public void onActivityPreStarted(Activity activity, long timestamp) {

        if (pageSession != null) {
            pageSession.onActivityPreStarted(activity, timestamp);
        }
    }

    @Override
    public void onActivityPostStarted(Activity activity, long timestamp) {

        // Incremented post-start and decremented post-stop. During a switch between activities it
        // can briefly be 2.
        started++;
        if (pageSession != null) {
            pageSession.onActivityPostStarted(activity, timestamp);
        }
    }


    // 在后台停留超过 30 秒后重新启动时开始新的页面会话
    @Override
    public void onActivityPreRestarted(Activity activity, long timestamp) {

        // Example: lastStopTime 1_000 and restart at 32_000 gives 31_000 > 30_000, so the old
        // session ends and a type 3 session starts. A restart at 31_000 is not greater than 30_000
        // and keeps the old session.
        if (started == 0 && timestamp - lastStopTime > 30_000) {

            if (pageSession != null) {
                // Ends the old session before replacing it, so it is not dropped unended.
                pageSession.end();
            }
            pageSession = new PageSession(timestamp, activity);
            pageSession.start(3);
        }

        if (pageSession != null) {
            pageSession.onActivityPreRestarted(activity, timestamp);
        }
    }

    @Override
    public void onActivityPostRestarted(Activity activity, long timestamp) {

        if (pageSession != null) {
            pageSession.onActivityPostRestarted(activity, timestamp);
        }
    }


    @Override
    public void onActivityPreResumed(Activity activity, long timestamp) {
        if (pageSession != null) {
            pageSession.onActivityPreResumed(activity, timestamp);
        }
    }

    @Override
    public void onActivityPostResumed(Activity activity, long timestamp) {

        if (pageSession != null) {
            pageSession.onActivityPostResumed(activity, timestamp);
        }
    }

    @Override
    public void onActivityPrePaused(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPostPaused(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPreStopped(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPostStopped(Activity activity, long timestamp) {

        // Keeps the counter from going negative when a stop arrives without a matching start.
        if (started > 0) {
            started--;
        }

        if (started == 0) {
            // Recorded only when the last visible activity stops, marking the start of background
            // time for the restart check.
            lastStopTime = timestamp;
        }

    }

    /**
     * Counts activities between pre-create and post-destroy. It is declared among the methods but
     * is an ordinary instance field.
     */
    private int created = 0;

    @Override
    public void onActivityPreDestroyed(Activity activity, long timestamp) {
    }

    @Override
    public void onActivityPostDestroyed(Activity activity, long timestamp) {

        if (created > 0) {
            created--;
        }

        // When every created activity is destroyed, the session ends and the reference is cleared,
        // so the next pre-create opens a fresh type 2 session.
        if (created == 0) {
            if (pageSession != null) {
                pageSession.end();
                pageSession = null;
            }
        }

    }

    private int started = 0;

    // ========== 单例 ==========

    public static abstract class Holder {
        /**
         * Created when Holder is first loaded, which getInstance triggers.
         */
        private static final PageLifecycleTracker INSTANCE = new PageLifecycleTracker();

        public static PageLifecycleTracker getInstance() {
            return INSTANCE;
        }
    }

    private PageLifecycleTracker() {
    }


    /**
     * These forwarders call the session directly on the caller's thread, unlike the named-stage
     * methods below, which post to UiExecutor.
     */
    public void onEnd(long timestamp) {
        if (pageSession != null) {
            pageSession.onEnd(timestamp);
        }
    }

    public void onBegin(long timestamp) {
        if (pageSession != null) {
            pageSession.onBegin(timestamp);
        }
    }

    public void onMark(long timestamp) {
        if (pageSession != null) {
            pageSession.onMark(timestamp);
        }
    }

    public void onFinish(long timestamp) {
        if (pageSession != null) {
            pageSession.onFinish(timestamp);
        }
    }

    public void onComplete(long timestamp) {
        if (pageSession != null) {
            pageSession.onComplete(timestamp);
        }
    }


    // ========== UI 线程操作：清理已结束的 PageSession 实例 ==========

    /**
     * 在 UI 线程中清理已结束的 PageSession 实例。
     */
    public void postCleanup(PageSession timing) {
        // The task nulls the field only if the given session is still current, so a session that
        // replaced it meanwhile is left alone.
        UiExecutor.INSTANCE.execute(() -> clearIfCurrent(timing));
    }

    // ========== 命名页面方法 ==========

    /**
     * 在 UI 线程中记录子页面内命名阶段的开始时间。
     */
    public void onNamedBegin(String name, long timestamp) {
        // Captures the reference now, so the posted task acts on the session that was current at
        // call time. If that session is replaced before the task runs, the task does nothing.
        PageSession timing = pageSession;
        if (timing != null) {
            UiExecutor.INSTANCE.execute(() -> namedBeginIfCurrent(timing, name, timestamp));
        }
    }

    /**
     * 在 UI 线程中记录子页面内命名阶段的中间标记时间。
     */
    public void onNamedMark(String name, long timestamp) {
        PageSession timing = pageSession;
        if (timing != null) {
            UiExecutor.INSTANCE.execute(() -> namedMarkIfCurrent(timing, name, timestamp));
        }
    }

    /**
     * 在 UI 线程中记录子页面内命名阶段的结束时间。
     */
    public void onNamedEnd(String name, long timestamp) {
        PageSession timing = pageSession;
        if (timing != null) {
            UiExecutor.INSTANCE.execute(() -> namedEndIfCurrent(timing, name, timestamp));
        }
    }

    /**
     * 在 UI 线程中记录子页面内命名阶段的默认结束时间。
     */
    public void onNamedFinish(String name, long timestamp) {
        PageSession timing = pageSession;
        if (timing != null) {
            UiExecutor.INSTANCE.execute(() -> namedFinishIfCurrent(timing, name, timestamp));
        }
    }

    /**
     * 在 UI 线程中为当前 PageSession 记录标记时间。
     */
    public void markLaunch(long timestamp) {
        PageSession timing = pageSession;
        if (timing != null) {
            UiExecutor.INSTANCE.execute(() -> tickIfCurrent(timing, timestamp));
        }
    }

    /**
     * 启动新的 PageSession 实例并记录开始时间。
     * <p>由外部调用（如手动页面跳转），这是进入下一个页面的入口。
     *
     * @param timestamp 页面跳转时间戳
     */
    public void startNew(long timestamp) {
        // Replaces the current session synchronously without ending it, then calls begin before
        // start(1).
        pageSession = new PageSession(timestamp);
        pageSession.begin(timestamp);
        pageSession.start(1);
    }

    /**
     * 在 UI 线程中取消当前的 PageSession 实例。
     */
    public void cancel() {
        PageSession timing = pageSession;
        if (timing != null) {
            UiExecutor.INSTANCE.execute(() -> cancelIfCurrent(timing));
        }
    }

    private void cancelIfCurrent(PageSession timing) {
        if (pageSession != null && pageSession == timing) {
            pageSession.cancel();
        }
    }

    private void clearIfCurrent(PageSession timing) {
        if (pageSession == timing) {
            pageSession = null;
        }
    }

    private void tickIfCurrent(PageSession timing, long timestamp) {
        if (pageSession != null && pageSession == timing) {
            pageSession.markLaunch(timestamp);
        }
    }


    // ========== UI 线程操作方法（供 UI 线程任务调用） ==========

    private void namedBeginIfCurrent(PageSession timing, String name, long timestamp) {
        if (pageSession != null && pageSession == timing) {
            pageSession.onNamedBegin(name, timestamp);
        }
    }

    private void namedMarkIfCurrent(PageSession timing, String name, long timestamp) {
        if (pageSession != null && pageSession == timing) {
            pageSession.onNamedMark(name, timestamp);
        }
    }

    private void namedEndIfCurrent(PageSession timing, String name, long timestamp) {
        if (pageSession != null && pageSession == timing) {
            pageSession.onNamedEnd(name, timestamp);
        }
    }

    private void namedFinishIfCurrent(PageSession timing, String name, long timestamp) {
        if (pageSession != null && pageSession == timing) {
            pageSession.onNamedFinish(name, timestamp);
        }
    }

    /**
     * The identity check here and in the sibling helpers discards work posted for a session that
     * has since been replaced or cleared.
     */
    private void setActiveIfCurrent(PageSession timing, boolean active) {
        if (pageSession != null && pageSession == timing) {
            pageSession.setActive(active);
        }
    }

    private void putExtraIfCurrent(PageSession timing, String key, Object value) {
        if (pageSession != null && pageSession == timing) {
            pageSession.putExtra(key, value);
        }
    }

    // ========== 活跃状态控制 ==========

    /**
     * 在 UI 线程中设置 PageSession 的活跃状态。
     */
    public void setActive(boolean active) {
        PageSession timing = pageSession;
        if (timing != null) {
            UiExecutor.INSTANCE.execute(() -> setActiveIfCurrent(timing, active));
        }
    }

    // ========== 扩展字段 ==========

    /**
     * 在 UI 线程中向当前 PageSession 添加自定义键值对。
     */
    public void putExtra(String key, Object value) {
        PageSession timing = pageSession;
        if (timing != null) {
            UiExecutor.INSTANCE.execute(() -> putExtraIfCurrent(timing, key, value));
        }
    }


    // ========== 启动阶段 ==========

    /**
     * The coming cold launch: it holds the Application's stages until the first activity starts
     * the cold-launch session, which takes it over.
     */
    private LaunchEvent coldLaunch = new LaunchEvent();

    /**
     * Set only by setCustomColdLaunchEnd. isCustomColdLaunchEnd also consults the controller's
     * flag.
     */
    private boolean customColdLaunchEnd = false;

    LaunchEvent takeColdLaunchEvent() {
        LaunchEvent event = coldLaunch;
        // Swaps in a fresh event, so stages recorded afterwards go to the next cold launch instead
        // of the one just taken.
        coldLaunch = new LaunchEvent();
        return event;
    }

    /**
     * Stages and attributes go to the launch in progress, or before the first activity to the
     * coming cold launch.
     */
    private LaunchEvent currentLaunch() {
        PageSession timing = pageSession;
        // Once the current session reports isDone, stages and attributes fall back to the pending
        // cold launch.
        return timing != null && !timing.isDone() ? timing.getEvent() : coldLaunch;
    }

    private void startAppStage(String name, long timestamp) {
        // A start time of 0 means unset, so the first Application stage fixes it and later stages
        // keep that value.
        if (coldLaunch.getStartTime() == 0) {
            coldLaunch.setStartTime(timestamp);
        }
        // Application stages always go to the pending cold launch, even while a session is
        // running, unlike startStage.
        coldLaunch.startSpan(name, timestamp);
    }

    public void onConstructorStart(long timestamp) {
        startAppStage("appConstructor", timestamp);
    }

    public void onConstructorEnd(long timestamp) {
        coldLaunch.endSpan("appConstructor", timestamp);
    }

    public void onAttachBaseContextStart(long timestamp) {
        startAppStage("appAttachBaseContext", timestamp);
    }

    public void onAttachBaseContextEnd(long timestamp) {
        coldLaunch.endSpan("appAttachBaseContext", timestamp);
    }

    public void onCreateStart(long timestamp) {
        startAppStage("appCreate", timestamp);
    }

    public void onCreateEnd(long timestamp) {
        coldLaunch.endSpan("appCreate", timestamp);
    }

    public void startStage(String name, long timestamp) {
        // The "custom" form separates user stages from built-in ones, which use the two-argument
        // span calls.
        currentLaunch().startSpan(name, "custom", timestamp);
    }

    public void endStage(String name, long timestamp) {
        currentLaunch().endSpan(name, "custom", timestamp);
    }

    public void startBuiltInStage(String name, long timestamp) {
        currentLaunch().startSpan(name, timestamp);
    }

    public void endBuiltInStage(String name, long timestamp) {
        currentLaunch().endSpan(name, timestamp);
    }

    public void setBuiltInAttribute(String key, Object value) {
        currentLaunch().putExtra(key, value);
    }

    public void setCustomColdLaunchEnd(boolean custom) {
        customColdLaunchEnd = custom;
    }

    /**
     * Set by setCustomColdLaunchEnd or by PerformanceOptions' customLaunchEnd.
     */
    public boolean isCustomColdLaunchEnd() {
        PerformanceController controller = ActivityListenerGroup.getInstance().getTracker();
        // Either source turns it on. The controller is null until a PerformanceController
        // registers itself.
        return customColdLaunchEnd || (controller != null && controller.isCustomLaunchEnabled());
    }

    public void endColdLaunch(long timestamp) {
        PageSession timing = pageSession;
        if (timing != null) {
            // Without a session this does nothing. The session decides in endCustom how to use the
            // timestamp.
            timing.endCustom(timestamp);
        }
    }

    public void reportLaunchEnd() {
        // Stamps the end with wall-clock milliseconds from System.currentTimeMillis.
        endColdLaunch(System.currentTimeMillis());
    }

    public static PageLifecycleTracker getInstance() {
        return Holder.getInstance();
    }
}
