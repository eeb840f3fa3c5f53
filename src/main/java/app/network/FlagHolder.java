/*
 * Holds a single process-wide AtomicBoolean flag that starts out false.
 */
package app.network;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class FlagHolder {
    public final static AtomicBoolean enabled = new AtomicBoolean(false);
}
