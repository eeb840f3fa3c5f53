/*
 * Declares delivery by id, enqueueing of work specs and a readiness query.
 */
package app.task;

import model.WorkSpec;

public interface Listener {
    void deliver(String id);

    void enqueue(WorkSpec... specs);

    boolean isReady();
}
