/*
 * Works only with Looper's logging lines. A line starting ">>>>> Dispatching" starts the clocks
 * and sampling, and one starting "<<<<< Finished" ends them.
 */
package com.aliyun.emas.apm.crash.lag;

import android.os.SystemClock;
import android.util.Printer;

import com.aliyun.emas.apm.crash.internal.lag.CrashAnalysisLagHandler;
import com.aliyun.emas.apm.crash.internal.lag.GroupLagStackInfo;
import com.aliyun.emas.apm.crash.internal.lag.LagInfo;
import com.aliyun.emas.apm.crash.internal.lag.LagStackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The main looper's message logging: it times each dispatched message, has the sampler take the
 * main thread's stack while the message runs, and hands a message that ran over the rule's
 * threshold to the lag handler with the sampled stacks.
 */
public final class LagObserver implements Printer {
    private final LagStackSampler sampler;
    private LagEventRule rule;
    private volatile CrashAnalysisLagHandler lagHandler;
    private long startTime;
    private long startElapsedRealtime;
    private long startThreadTime;

    public LagObserver(LagStackSampler sampler) {
        this.sampler = sampler;
    }

    public void applyRule(LagEventRule rule) {
        this.rule = rule;
    }

    public void setLagHandler(CrashAnalysisLagHandler lagHandler) {
        this.lagHandler = lagHandler;
    }

    @Override
    public void println(String line) {
        if (line.startsWith(">>>>> Dispatching")) {
            startTime = System.currentTimeMillis();
            startElapsedRealtime = SystemClock.elapsedRealtime();
            startThreadTime = SystemClock.currentThreadTimeMillis();
            sampler.start();
        } else if (line.startsWith("<<<<< Finished") && startElapsedRealtime > 0) {
            // Stopped before the stacks are read, so the list no longer grows while it is copied.
            sampler.stop();
            long endElapsedRealtime = SystemClock.elapsedRealtime();
            // Measured on the monotonic clock. endTime is then wall start plus cost, so a
            // wall-clock change during the message can't skew it. With a threshold of 500, an 800
            // ms message is reported and a 300 ms one is not.
            long cost = endElapsedRealtime - startElapsedRealtime;
            CrashAnalysisLagHandler handler = lagHandler;
            if (cost >= rule.getThresholdMillis() && handler != null) {
                List<GroupLagStackInfo> stacks = new ArrayList<>();
                for (LagStackInfo stack : sampler.getStacks()) {
                    stacks.add(new GroupLagStackInfo(stack));
                }
                handler.onLag(new LagInfo.Builder()
                        .setStartTime(startTime)
                        .setEndTime(startTime + cost)
                        .setStartElapsedRealtime(startElapsedRealtime)
                        .setEndElapsedRealtime(endElapsedRealtime)
                        .setCost(cost)
                        .setThreadCost(SystemClock.currentThreadTimeMillis() - startThreadTime)
                        .setThreshold(rule.getThresholdMillis())
                        .setInterval(300L)
                        .setSampleRate(rule.getSampleRate().floatValue())
                        .setStacks(stacks)
                        .build());
            }
            startElapsedRealtime = 0;
        }
    }
}
