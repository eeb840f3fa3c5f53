package app.log;

import android.util.Log;

/**
 * Debug log of the network monitor.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void d(String message) {
        // String.valueOf logs a null message as the text "null".
        Log.d("Apm-NetworkMonitor", String.valueOf(message));
    }
}
