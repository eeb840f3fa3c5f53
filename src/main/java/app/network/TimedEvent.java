/*
 * Base event holding an id and a timestamp, serialized as a JSON object with keys "id" and "ts";
 * subclasses extend toJson.
 */
package app.network;

import org.json.JSONException;
import org.json.JSONObject;

public class TimedEvent {
    public final String id;
    public final long timestamp;

    public TimedEvent(long ts, String id) {
        this.id = id;
        this.timestamp = ts;
    }

    public JSONObject toJson() throws JSONException {
        // A new object is built on each call, so subclasses can add keys without changing shared
        // state.
        JSONObject proxy = new JSONObject();
        proxy.put("id", this.id);
        proxy.put("ts", this.timestamp);
        return proxy;
    }
}
