/*
 * Base for objects that request runtime permissions for a host fragment. dispatchRequest posts a
 * type-2 TaskRunnable on the main thread, delayed by the largest per-permission delay taken from
 * the fragment's argument list. The post is tagged with a private token, so a newer dispatch
 * removes an older one that is still pending. Subclasses implement requestPermissions and may
 * override the grant and denial hooks, which do nothing by default.
 */
package permission.request;

import apk.signing.RequestListener;

import support.ActivityState;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import compat.BundleHelper;

import device.DeviceInfo;

import host.HostFragment;
import host.RequestHost;

import permissions.Permission;

import tasks.TaskRunnable;

import threading.MainThread;

import java.util.ArrayList;

public abstract class PermissionRequester {
    /**
     * Typed Object but cast to HostFragment in dispatchRequest, so the RequestHost passed in must
     * also be a HostFragment.
     */
    public final Object host;
    /**
     * Serves as the handler message token for this requester's posts. This class never
     * synchronizes on it.
     */
    public final Object lock;
    public boolean pendingRequest;
    public RequestListener requestListener;
    public boolean resumed;
    public boolean completed;

    public PermissionRequester(RequestHost requestHost) {
        this.lock = new Object();
        this.host = requestHost;
    }

    public final void dispatchRequest() {
        Object host = this.host;
        // With an invalid activity nothing is posted, and any earlier post stays queued because
        // removal comes after this check.
        if (ActivityState.isInvalid(((HostFragment) host).getActivity())) {
            return;
        }
        Handler handler = MainThread.handler;
        Object obj = this.lock;
        // Clearing earlier posts with this token leaves at most one pending post from this method
        // per requester.
        handler.removeCallbacksAndMessages(obj);
        TaskRunnable task = new TaskRunnable(2, this);
        Bundle arguments = ((HostFragment) host).getArguments();
        ArrayList permissionList;
        if (arguments == null) {
            permissionList = null;
        } else if (Build.VERSION.SDK_INT >= 33) {
            permissionList = BundleHelper.getRequestPermissions(arguments);
        } else {
            permissionList = arguments.getParcelableArrayList("request_permissions");
        }
        int maxDelay = 0;
        if (permissionList != null) {
            for (Object item : permissionList) {
                Permission permission = (Permission) item;
                int delay = 0;
                // only permissions of kind 1 that apply to this SDK level get a delay
                if (permission.kind == 1 && permission.getMinSdkVersion() <= Build.VERSION.SDK_INT) {
                    int sdk = Build.VERSION.SDK_INT;
                    int code = DeviceInfo.deviceCode;
                    // some devices need a longer delay before the request
                    if (code == 2132284 || code == 1583864138 || code == -182666708) {
                        // Example: on a listed device the delay is 300 ms at SDK 29 and 500 ms at
                        // SDK 25. Other devices get 200 ms from SDK 30 and 300 ms below it.
                        delay = sdk >= 26 ? 300 : 500;
                    } else {
                        delay = sdk >= 30 ? 200 : 300;
                    }
                }
                // Permissions that are not kind 1, a missing list or an empty one all leave
                // maxDelay at 0, so the task is posted with no delay.
                if (delay != 0) {
                    maxDelay = Math.max(maxDelay, delay);
                }
            }
        }
        long delayMillis = maxDelay;
        long clampedDelay = delayMillis < 0 ? 0L : delayMillis;
        long uptimeMillis = SystemClock.uptimeMillis();
        // The post uses absolute uptime with the lock token, so the next dispatchRequest can
        // cancel it.
        MainThread.handler.postAtTime(task, obj, uptimeMillis + clampedDelay);
    }

    public void onPermissionDenied(int requestCode) {
    }

    public void onPermissionGranted(int requestCode) {
    }

    /**
     * Subclasses issue the actual request for the given Permission list and code.
     */
    public abstract void requestPermissions(Activity activity, ArrayList permissionList, int requestCode);
}
