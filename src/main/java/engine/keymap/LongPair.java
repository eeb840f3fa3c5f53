/*
 * Immutable pair of longs, code and mask, fixed by the constructor.
 */
package engine.keymap;

public final class LongPair {
    public final long code;
    public final long mask;

    public LongPair(long code, long mask) {
        this.code = code;
        this.mask = mask;
    }
}
