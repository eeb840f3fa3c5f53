/*
 * Walks an iterator of permission groups, choosing the next non-empty group that PermissionChecker
 * does not skip and whose first permission passes its dependency check. The chosen group goes to
 * PermissionFlow.requestGroup together with this task. This happens at once, or, when any member
 * asks for a delay, after the largest delay via a main-thread post of a PermissionTask. The
 * iterator is the only cursor and is never reset, so a later call to run continues from the group
 * after the last one consumed. When no group remains, a type-5 TaskRunnable for the owning flow is
 * posted after 100 ms.
 */
package permission.request;

import android.app.Activity;

import apk.signing.PermissionCallback;

import checker.PermissionChecker;

import com.velraria.oaid.OaidProvider;

import flow.PermissionFlow;

import permissions.Permission;

import tasks.TaskRunnable;

import threading.MainThread;

import java.util.Iterator;
import java.util.List;

public final class PermissionCheckTask implements Runnable {
    public final Activity activity;
    public final PermissionCallback callback;
    /**
     * Must yield Lists of Permission, or null. run consumes it and never rewinds it.
     */
    public final Iterator groupIterator;
    public final PermissionFlow owner;
    public final OaidProvider permissionCallback2;


    public PermissionCheckTask(PermissionFlow flow, Iterator it, Activity activity, PermissionCallback permissionCallback1, OaidProvider permissionCallback2) {
        this.owner = flow;
        this.groupIterator = it;
        this.activity = activity;
        this.callback = permissionCallback1;
        this.permissionCallback2 = permissionCallback2;
    }

    @Override
    public final void run() {
        // The outer loop only clears list after a skipped group. The inner loop does the
        // advancing.
        while (true) {
            List list = null;
            while (true) {
                Iterator it = this.groupIterator;
                boolean hasNext = it.hasNext();
                Activity activity = this.activity;
                if (hasNext) {
                    list = (List) it.next();
                    // Null or empty groups are passed over. If they come last, list stays null or
                    // empty and the finish step below runs.
                    if (list == null || list.isEmpty()) {
                        continue;
                    }
                    // a skipped group restarts the search with the list cleared
                    if (PermissionChecker.shouldSkip(activity, list)) {
                        break;
                    }
                }
                // Reached either with a usable group or with the iterator exhausted. In the
                // exhausted case list is null or empty.
                if (list != null && !list.isEmpty()) {
                    Permission first = (Permission) list.get(0);
                    // Only the first permission decides whether dependencies matter. When they do,
                    // one satisfied dependency is enough, and a null or empty dependency list
                    // counts as satisfied.
                    if (first.needsDependencyCheck(activity)) {
                        List dependencies = first.getDependencies();
                        boolean satisfied = true;
                        if (dependencies == null || dependencies.isEmpty()) {
                            satisfied = true;
                        } else {
                            satisfied = false;
                            for (Object dependency : dependencies) {
                                if (((Permission) dependency).isSatisfied(activity, true)) {
                                    satisfied = true;
                                }
                            }
                        }
                        if (!satisfied) {
                            // Recursing moves on to the next group from the shared iterator,
                            // dropping this one. Each unsatisfied group adds a stack frame.
                            run();
                            return;
                        }
                    }
                    Iterator it2 = list.iterator();
                    // Example: member delays 0, 150 and 300 give maxDelay 300, so the group is
                    // posted 300 ms later. All zeros mean an immediate request.
                    int maxDelay = 0;
                    while (it2.hasNext()) {
                        Permission permission = (Permission) it2.next();
                        int delay = permission.getRequestDelay(activity);
                        if (delay != 0) {
                            maxDelay = Math.max(maxDelay, delay);
                        }
                    }
                    if (maxDelay == 0) {
                        PermissionCallback cb = this.callback;
                        PermissionFlow.requestGroup(activity, list, cb, this.permissionCallback2, this);
                        return;
                    }
                    // Type 0 makes PermissionTask make the same requestGroup call later with these
                    // arguments and this task as target.
                    PermissionTask delayedTask = new PermissionTask(this, this.activity, list, this.callback, this.permissionCallback2, 0);
                    MainThread.handler.postDelayed(delayedTask, maxDelay);
                    return;
                }
                // Posted only once the iterator yields no usable group.
                TaskRunnable finishTask = new TaskRunnable(5, this.owner);
                MainThread.handler.postDelayed(finishTask, 100L);
                return;
            }
        }

    }
}
