/*
 * Weakly held map key that lets HttpCallTracker find a trace by connection identity without
 * keeping the connection reachable.
 */
package app.network;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public final class ConnectionKey extends WeakReference<Object> {

    public ConnectionKey(Object referent) {
        super(referent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof ConnectionKey))
            return false;
        // Equality is by referent identity, so a new key wrapping the same connection finds the
        // stored entry, and two keys whose referents have both been cleared compare equal.
        HttpURLConnection thisConn = (HttpURLConnection) this.get();
        HttpURLConnection otherConn = (HttpURLConnection) ((ConnectionKey) o).get();
        if (thisConn == null) {
            return otherConn == null;
        } else {
            return thisConn == otherConn;
        }
    }

    @Override
    public int hashCode() {
        // Identity-equal referents give equal hash codes, and a key whose referent has been
        // cleared hashes to 0.
        HttpURLConnection referent = (HttpURLConnection) this.get();
        if (referent != null) {
            return referent.hashCode();
        }
        return 0;
    }
}
