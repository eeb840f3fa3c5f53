package app.network;

import android.os.Handler;

/**
 * Holds the handler of the network monitor thread.
 */
public final class HandlerHolder {
    /**
     * Volatile, so the handler assigned in the static initializer is visible to every thread that
     * posts to it.
     */
    volatile public Handler handler;
}
