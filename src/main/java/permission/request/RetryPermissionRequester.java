/*
 * Permission requester that filters requested permissions through PermissionChecker and launches
 * them with PermissionLauncher and a type-3 TaskRunnable, then records the original list. Grants
 * for the fragment's own request code are absorbed while retryCount is positive, each one
 * decrementing it. The next matching grant releases the code from RequestCodes.pending and
 * dispatches again.
 */
package permission.request;

import android.app.Activity;
import android.os.BaseBundle;

import callbacks.PermissionResultHost;

import checker.PermissionChecker;

import host.HostFragment;
import host.RequestHost;

import launcher.PermissionLauncher;

import requests.RequestCodes;
import requests.RequestHistory;

import tasks.TaskRunnable;

import java.util.ArrayList;
import java.util.List;

public final class RetryPermissionRequester extends PermissionRequester {
    /**
     * Starts at 0, so the first matching grant proceeds unless the field is raised. Example: at 2,
     * the third matching grant releases the code.
     */
    public int retryCount;

    public RetryPermissionRequester(RequestHost requestHost) {
        super(requestHost);
    }

    @Override
    public final void onPermissionGranted(int requestCode) {
        int expectedCode;
        HostFragment fragment = (HostFragment) this.host;
        BaseBundle arguments = fragment.getArguments();
        if (arguments == null) {
            expectedCode = 0;
        } else {
            expectedCode = arguments.getInt("request_code");
        }
        // A code other than the fragment's "request_code" argument, or 0 when there are no
        // arguments, is ignored without touching retryCount.
        if (requestCode != expectedCode) {
            return;
        }
        int remaining = this.retryCount;
        if (remaining > 0) {
            this.retryCount = remaining - 1;
            return;
        }
        synchronized (RequestCodes.class) {
            ArrayList pendingCodes = RequestCodes.pending;
            Integer code = Integer.valueOf(requestCode);
            // Boxed so that remove matches by value, not by index.
            pendingCodes.remove(code);
        }
        dispatchRequest();
    }

    @Override
    public final void requestPermissions(Activity activity, ArrayList permissionList, int requestCode) {
        List filtered = PermissionChecker.filter(activity, permissionList, false);
        TaskRunnable task = new TaskRunnable(3, this);
        PermissionLauncher.launch(activity, (PermissionResultHost) this.host, filtered, requestCode, task);
        // Records the unfiltered list, not the one actually launched.
        RequestHistory.add(permissionList);
    }
}
