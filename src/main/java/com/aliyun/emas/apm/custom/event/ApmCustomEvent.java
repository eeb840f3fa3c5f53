/*
 * Buffers custom events and forwards them to a single static controller. addEvent snapshots the
 * caller's maps and stamps the record with the current time as both start and end. Once init has
 * published the instance, addEvent hands the record straight to the controller; before that,
 * records wait in the shared queue, and pendingCount tracks its size. init builds the controller,
 * publishes the instance and then drains the queue through flushPending, so early events reach
 * validation in arrival order.
 */
package com.aliyun.emas.apm.custom.event;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

public class ApmCustomEvent {

    /**
     * Volatile so the instance written by init is seen by threads calling addEvent.
     */
    public static volatile ApmCustomEvent instance;
    public final CustomEventController delegate;
    // Events added before initialization; at most 16 are kept until init() flushes them.
    public static final ConcurrentLinkedQueue<CustomEventRecord> pendingEvents = new ConcurrentLinkedQueue<>();
    public static final AtomicInteger pendingCount = new AtomicInteger(0);

    public ApmCustomEvent(CustomEventController delegate) {
        this.delegate = delegate;
    }

    public static ApmCustomEvent init(ApmContext context,
                                      ApmSession session,
                                      SettingProvider settingProvider,
                                      Reporter reporter,
                                      ApmOptions apmOptions,
                                      StartupTime startupTime,
                                      ExecutorService executor,
                                      Logger logger) {
        CustomEventController controller = new CustomEventController(context, session, settingProvider,
                reporter, apmOptions, startupTime, executor, logger);
        instance = new ApmCustomEvent(controller);
        flushPending();
        return instance;
    }

    public static void addEvent(String eventName,
                                Map<String, String> attributes,
                                Map<String, Double> metrics) {
        // Copies keep later changes the caller makes to its own maps out of the recorded event.
        final Map<String, String> finalAttributes = attributes != null ? new HashMap<>(attributes) : null;
        final Map<String, Double> finalMetrics = metrics != null ? new HashMap<>(metrics) : null;
        final long currentTime = System.currentTimeMillis();
        CustomEventRecord record = new CustomEventRecord(eventName);
        // Start and end are the same instant, so every event recorded here has zero duration.
        record.setStartTime(currentTime);
        record.setEndTime(currentTime);
        record.setMetrics(finalMetrics);
        record.setAttributes(finalAttributes);
        if (instance == null) {
            // Once 16 records are queued, further events added before init are dropped without any
            // log.
            if (pendingCount.get() < 16) {
                if (pendingEvents.offer(record)) {
                    pendingCount.incrementAndGet();
                }
                // Checked again because init may have run after the first null check but before
                // the offer; flushing here keeps this record from waiting for a flush that has
                // already happened.
                if (instance != null) {
                    flushPending();
                }
            }
        } else {
            instance.delegate.validateAndRecord(record);
        }
    }

    /**
     * Does nothing until init has set the instance. Each polled record decrements pendingCount so
     * the 16-record cap frees up as the queue drains.
     */
    public static void flushPending() {
        if (instance == null || instance.delegate == null) {
            return;
        }
        CustomEventRecord record;
        while ((record = pendingEvents.poll()) != null) {
            pendingCount.decrementAndGet();
            instance.delegate.validateAndRecord(record);
        }
    }

}
