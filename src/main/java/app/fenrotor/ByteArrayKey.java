/*
 * Wraps a byte array so that arrays with equal contents act as equal keys in hash maps. The hash
 * is computed once from the contents, and equals compares the contents only after the cached
 * hashes match.
 */
package app.fenrotor;

import java.util.Arrays;

/** A hashable byte[] as a key for Map. */
public final class ByteArrayKey {
    public final byte[] bytes;
    public final int hash;

    public ByteArrayKey(byte[] tbytes) {
        this.bytes = tbytes;
        // The hash is fixed here, so the array must not be changed while the key sits in a map, or
        // lookups will miss it.
        this.hash = Arrays.hashCode(tbytes);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (!(obj instanceof ByteArrayKey)) {
            return false;
        } else if (this.hash != ((ByteArrayKey)obj).hash) {
            return false;
        } else {
            return !Arrays.equals(this.bytes, ((ByteArrayKey)obj).bytes) ? false : true;
        }
    }

    @Override
    public final int hashCode() {
        return this.hash;
    }
}
