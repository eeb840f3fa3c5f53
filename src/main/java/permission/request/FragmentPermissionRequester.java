/*
 * Permission requester that asks for runtime permissions through a host fragment. When a denial
 * arrives for the fragment's own request code, it releases that code from the shared pending list
 * and schedules the next request through the base class. The expected code comes from the
 * fragment's "request_code" argument. requestPermissions converts Permission objects to names,
 * tries the fragment first and its activity second, and then records the list in RequestHistory.
 */
package permission.request;

import support.ActivityState;

import android.app.Activity;
import android.os.BaseBundle;

import host.HostFragment;
import host.RequestHost;

import permissions.Permission;

import requests.RequestCodes;
import requests.RequestHistory;

import java.util.ArrayList;

public final class FragmentPermissionRequester extends PermissionRequester {
    public FragmentPermissionRequester(RequestHost requestHost) {
        super(requestHost);
    }

    @Override
    public final void onPermissionDenied(int requestCode) {
        int expectedCode;
        HostFragment fragment = (HostFragment) this.host;
        BaseBundle arguments = fragment.getArguments();
        // With no arguments the expected code is 0, so only a denial carrying code 0 goes on.
        if (arguments == null) {
            expectedCode = 0;
        } else {
            expectedCode = arguments.getInt("request_code");
        }
        if (requestCode != expectedCode) {
            return;
        }
        // RequestCodes.pending is shared. Locking on the class keeps this removal from
        // interleaving with other code that synchronizes on RequestCodes.class.
        synchronized (RequestCodes.class) {
            ArrayList pendingCodes = RequestCodes.pending;
            // Boxing makes remove drop the element equal to the code. An int argument would remove
            // by index instead.
            Integer code = Integer.valueOf(requestCode);
            pendingCodes.remove(code);
        }
        // The next request is scheduled only after the code has been released.
        dispatchRequest();
    }

    @Override
    public final void requestPermissions(Activity activity, ArrayList permissionList, int requestCode) {
        String[] names;
        if (permissionList.isEmpty()) {
            names = new String[0];
        } else {
            // Each name goes at its Permission's index. Any element that is not a Permission fails
            // the cast.
            names = new String[permissionList.size()];
            for (int i = 0; i < permissionList.size(); i += 1) {
                names[i] = ((Permission) permissionList.get(i)).getName();
            }
        }
        HostFragment fragment = (HostFragment) this.host;
        try {
            fragment.requestPermissions(names, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, the fragment's activity replaces the passed-in one and is used only if
            // ActivityState does not report it invalid. A second failure is just printed.
            activity = fragment.getActivity();
            if (!ActivityState.isInvalid(activity)) {
                try {
                    activity.requestPermissions(names, requestCode);
                } catch (Exception retryError) {
                    retryError.printStackTrace();
                }
            }
        }
        // Reached whether or not either request call succeeded, since both failures are caught.
        RequestHistory.add(permissionList);
    }
}
