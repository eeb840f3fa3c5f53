/*
 * Holds one mutable boolean that starts false until code sets it.
 */
package engine.keymap;

public final class FlagHolder {
    public boolean enabled = false;
}
