package app.network;

import java.net.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event recorded at connect start, carrying the proxy of the connection.
 */
public final class ConnectStartEvent extends TimedEvent
{
    /**
     * Proxy of the connection, may be null.
     */
    public Proxy proxy;

    @Override
    public final JSONObject toJson() throws JSONException{
        JSONObject json = super.toJson();
        // The proxy key is written only when a proxy is set, so a null proxy leaves the key out of
        // the JSON instead of storing null.
        if(this.proxy != null)
        {
            json.put("proxy", this.proxy.toString());
        }
        return json;
    }

    public ConnectStartEvent(long timestamp, String type) {
        super(timestamp, type);
    }
}
