package com.aliyun.emas.apm.crash;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's uid and the carrier, re-read on each connectivity change.
 */
class NetworkInfo {
    private String uid;
    private String carrier;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    /**
     * A field whose setter never ran is left out, because org.json's put removes a key whose value
     * is null.
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("uid", uid).put("carrier", carrier);
    }
}
