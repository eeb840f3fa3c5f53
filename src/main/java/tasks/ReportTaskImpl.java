/*
 * Holds one outcome under a lock and a queue of listeners that is drained once the task is
 * complete. complete sets the outcome once and then drains the queue; enqueue adds its entry and
 * then drains too, so whichever of the two comes last hands the listener to its executor.
 * onSuccessTask chains by enqueueing a listener that completes a fresh task from the
 * continuation's outcome.
 */
package tasks;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * The task that TaskSource completes. Listeners wait in listenerQueue and are dispatched once the
 * task is complete; one enqueued after completion runs at the next dispatchIfComplete.
 */
public class ReportTaskImpl<T> extends ReportTask<T> {
    /**
     * Runs a listener inline on the thread that drains the queue.
     */
    private static final Executor DIRECT = Runnable::run;

    public final ListenerQueue listenerQueue = new ListenerQueue();
    private final Object lock = new Object();
    private boolean complete;
    private T result;
    private Exception exception;

    /**
     * Returns false and keeps the first outcome when called again; listeners are dispatched after
     * the lock is released, so they never run while it is held.
     */
    boolean complete(T result, Exception exception) {
        synchronized (lock) {
            if (complete) {
                return false;
            }
            this.complete = true;
            this.result = result;
            this.exception = exception;
        }
        dispatchIfComplete();
        return true;
    }

    public void dispatchIfComplete() {
        if (!isComplete()) {
            return;
        }
        CompleteListenerEntry entry;
        // poll removes each entry atomically, so an entry that the completing thread and an
        // enqueuing thread both race for is dispatched only once.
        while ((entry = listenerQueue.queue.poll()) != null) {
            entry.dispatch(this);
        }
    }

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }

    @Override
    public T getResult() {
        synchronized (lock) {
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public ReportTask<T> addListener(Consumer<? super T> listener) {
        return onComplete(DIRECT, listener);
    }

    @Override
    public ReportTask<T> onComplete(Executor executor, Consumer<? super T> listener) {
        // On failure the listener gets null, since complete stores a null result alongside the
        // exception.
        return enqueue(executor, task -> listener.accept(getResult()));
    }

    @Override
    public ReportTask<T> addListener(TaskEvent event, TaskCompleteListener listener) {
        return enqueue(DIRECT, listener);
    }

    @Override
    public ReportTask onSuccessTask(Executor executor, Continuation continuation) {
        ReportTaskImpl<Object> next = new ReportTaskImpl<>();
        // Example: if this task fails with an IOException, next completes with (null, that
        // IOException) and the continuation never runs; if then returns null, next succeeds with
        // null.
        enqueue(executor, task -> {
            if (!task.isSuccessful()) {
                next.complete(null, task.getException());
                return;
            }
            try {
                ReportTask<?> chained = continuation.then(task.getResult());
                if (chained == null) {
                    next.complete(null, null);
                } else {
                    chained.addListener(TaskEvent.COMPLETED, done -> next.complete(done.getResult(), done.getException()));
                }
            } catch (Exception e) {
                next.complete(null, e);
            }
        });
        return next;
    }

    private ReportTask<T> enqueue(Executor executor, TaskCompleteListener listener) {
        listenerQueue.enqueue(new CompleteListenerEntry(executor, listener));
        dispatchIfComplete();
        return this;
    }

    /**
     * Completion listeners waiting for the task.
     */
    public static final class ListenerQueue {
        private final ConcurrentLinkedQueue<CompleteListenerEntry> queue = new ConcurrentLinkedQueue<>();

        public void enqueue(CompleteListenerEntry entry) {
            queue.add(entry);
        }
    }
}
