/*
 * Answers each execution notice by queueing a SchedulerTask of kind 0 on the given executor, built
 * from the stored callback list, config and work database.
 */
package app.task;

import androidx.work.impl.WorkDatabase;

import core.WorkConfig;
import model.WorkId;

import java.util.List;
import java.util.concurrent.Executor;

public final class ExecutionScheduler implements ExecutionListener {
    public final Executor executor;
    public final List callbacks;
    public final WorkConfig listener;
    public final WorkDatabase workDatabase;

    public ExecutionScheduler(Executor executor, List callbacks, WorkConfig listener, WorkDatabase workDatabase) {
        this.executor = executor;
        this.callbacks = callbacks;
        this.listener = listener;
        this.workDatabase = workDatabase;
    }

    @Override
    public final void schedule(WorkId workId, boolean reschedule) {
        // The reschedule flag is not passed on, so every notice builds the same task for its work
        // id.
        SchedulerTask schedulerTask = new SchedulerTask(this.callbacks, workId, this.listener, this.workDatabase, 0);
        this.executor.execute(schedulerTask);
    }
}
