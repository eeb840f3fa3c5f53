/*
 * TimedEvent that also carries a byte length, emitted as "length" alongside "id" and "ts".
 */
package app.network;

import org.json.JSONException;
import org.json.JSONObject;

public final class SizedEvent extends TimedEvent {

    public long length;

    @Override
    public JSONObject toJson() throws JSONException {
        // Starts from the base JSON so the id and ts keys are always present.
        JSONObject proxy = super.toJson();
        proxy.put("length", this.length);
        return proxy;
    }

    public SizedEvent(long ts, String id) {
        super(ts, id);
    }
}
