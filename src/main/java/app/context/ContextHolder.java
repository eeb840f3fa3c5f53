package app.context;

import android.content.Context;

/** Holds the application context; the first non-null context passed in is kept. */
public final class ContextHolder {

    public Context context = null;

    public long lastUpdate = 0;

    public static final ContextHolder INSTANCE = new ContextHolder();

    public ContextHolder() {}

    public synchronized void initContext(Context context) {
        if (this.context != null) {
            // already set, ignore
        } else if (context == null) {
            // no need to set a null value
        } else if (context.getApplicationContext() != null) {
            // Prefers the application context so a short-lived context such as an Activity is not
            // retained; falls back to the given one when that returns null.
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
    }
}
