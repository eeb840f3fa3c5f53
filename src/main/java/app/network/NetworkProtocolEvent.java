/*
 * Timed event tagged with an int type. toJson emits TimedEvent's id and ts, and for TYPE_INIT adds
 * "networkProtocolName" only when that name is non-empty; other types are serialized exactly as a
 * TimedEvent.
 */
package app.network;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class NetworkProtocolEvent extends TimedEvent {
    static public final int TYPE_INIT = 1;

    public final int type;

    public NetworkProtocolEvent(long ts , String id, int type) {
        super(ts, id);
        this.type = type;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        switch (type) {
            case TYPE_INIT:
                String networkProtocolName = null;
                JSONObject proxy = super.toJson();
                if (!TextUtils.isEmpty(networkProtocolName))
                    proxy.put("networkProtocolName", networkProtocolName);
                return proxy;

            default:
                return super.toJson();
        }
    }
}
