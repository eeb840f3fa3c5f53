/*
 * Keeps one static AtomicLong counter, starting at zero, shared process-wide.
 */
package engine.keymap;

import java.util.concurrent.atomic.AtomicLong;

public final class IdGenerator {
    public static final AtomicLong nextId = new AtomicLong(0);
}
