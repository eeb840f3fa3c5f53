/*
 * Filters the platform's exit records for this package down to ANRs, keeping the order the
 * platform returns them in.
 */
package compat;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The platform's records of how this app's recent processes ended (API 30+), ANRs only.
 */
public final class ExitInfoUtils {
    private ExitInfoUtils() {
    }

    public static List<ApplicationExitInfo> getHistoricalProcessExitReasons(ActivityManager activityManager) {
        List<ApplicationExitInfo> anrs = new ArrayList<>();
        // A null package, pid 0 and a maximum of 0 ask for every stored record of the calling
        // package, with no pid filter and no count limit.
        for (ApplicationExitInfo info : activityManager.getHistoricalProcessExitReasons(null, 0, 0)) {
            if (info.getReason() == ApplicationExitInfo.REASON_ANR) {
                anrs.add(info);
            }
        }
        return anrs;
    }
}
