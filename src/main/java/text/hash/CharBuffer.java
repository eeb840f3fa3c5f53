/*
 * Plain holder for an int array plus start and end positions.
 */
package text.hash;

public final class CharBuffer {
    public int end;
    public int start;
    public int[] values;
}
