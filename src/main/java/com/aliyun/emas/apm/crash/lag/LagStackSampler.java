/*
 * Records snapshots of the main thread's stack on the shared monitor thread. start clears old
 * samples and schedules a task that captures the stack every 300 ms and reschedules itself while
 * the running flag is set. stop clears the flag and removes any queued run. Samples go into a
 * bounded list guarded by its own lock, and getStacks returns a copy.
 */
package com.aliyun.emas.apm.crash.lag;

import android.os.Looper;

import com.aliyun.emas.apm.crash.internal.lag.LagStackInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LagStackSampler {

    public final Runnable samplingTask;
    public final ArrayList<LagStackInfo> stacks = new ArrayList<>();
    /**
     * When the list holds 100 entries, the oldest is removed at the start of each capture, even if
     * the new sample is then merged into the last entry.
     */
    public final int maxStackCount = 100;
    public final AtomicBoolean running = new AtomicBoolean(false);
    public static final StackSamplerCompanion companion = new StackSamplerCompanion(null);

    public LagStackSampler() {
        // Samples the main thread stack every 300 ms while running
        this.samplingTask = new Runnable() {
            @Override
            public void run() {
                LagStackSampler.this.captureStack();
                // The flag is checked after capturing, so a stop during a capture prevents the
                // next run; removeCallbacks in stop covers runs that are already queued.
                if (LagStackSampler.this.running.get()) {
                    MonitorThreadHost.companion.getHandler().postDelayed(this, 300L);
                }

            }
        };
    }

    public final void start() {
        if (!this.running.get()) {
            this.running.set(true);
            MonitorThreadHost.MonitorThreadCompanion host = MonitorThreadHost.companion;
            // Removing any queued task first keeps a restart from running two sampling chains. The
            // clear is posted to the same thread, so it runs before the first capture 300 ms
            // later.
            host.getHandler().removeCallbacks(this.samplingTask);
            host.getHandler().post(() -> clearStacks(this));
            host.getHandler().postDelayed(this.samplingTask, 300L);
        }

    }

    public final void stop() {
        if (this.running.get()) {
            this.running.set(false);
            MonitorThreadHost.companion.getHandler().removeCallbacks(this.samplingTask);
        }

    }

    // Consecutive identical stacks are merged by incrementing the last entry's count
    public final void captureStack() {
        StackTraceElement[] stack = Looper.getMainLooper().getThread().getStackTrace();
        LagStackInfo stackInfo = new LagStackInfo(stack);
        synchronized (this.stacks) {
            if (this.stacks.size() == this.maxStackCount) {
                this.stacks.remove(0);
            }

            boolean isNewStack;
            if (this.stacks.isEmpty()) {
                isNewStack = true;
            } else {
                // Example: the samples A, A, B produce an A entry whose count was incremented
                // once, followed by a B entry; a later A then adds a new entry.
                isNewStack = !this.isSameStack(stackInfo, this.stacks.get(this.stacks.size() - 1));
            }

            if (isNewStack) {
                this.stacks.add(stackInfo);
            } else {
                this.stacks.get(this.stacks.size() - 1).incrementCount();
            }
        }
    }

    public final List<LagStackInfo> getStacks() {
        synchronized (this.stacks) {
            return new ArrayList<>(this.stacks);
        }
    }

    public static final void clearStacks(LagStackSampler sampler) {
        synchronized (sampler.stacks) {
            sampler.stacks.clear();
        }
    }

    public final boolean isSameStack(LagStackInfo info1, LagStackInfo info2) {
        StackTraceElement[] stack1 = info1.getStack();
        StackTraceElement[] stack2 = info2.getStack();
        boolean same;
        // Two stacks match only when they have the same depth and equal elements at every
        // position.
        if (stack1.length != stack2.length) {
            same = false;
        } else {
            int index = 0;

            for(int length = stack1.length; index < length; ++index) {
                if (!stack1[index].equals(stack2[index])) {
                    return false;
                }
            }

            same = true;
        }

        return same;
    }

    public static final class StackSamplerCompanion {
        public StackSamplerCompanion() {
        }

        public StackSamplerCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
