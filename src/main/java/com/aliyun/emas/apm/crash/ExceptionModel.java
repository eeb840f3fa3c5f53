package com.aliyun.emas.apm.crash;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exception that the app records itself, e.g. from a script or cross-platform layer: its name,
 * reason and stack as text. An urgent one is sent at once; one that asks to quit ends the app.
 */
public class ExceptionModel {
    private final String name;
    private final String reason;
    private final String stack;
    private final boolean urgent;
    private final boolean quitApp;

    public ExceptionModel(String name, String reason, String stack, boolean urgent, boolean quitApp) {
        this.name = name;
        this.reason = reason;
        this.stack = stack;
        this.urgent = urgent;
        this.quitApp = quitApp;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public boolean isQuitApp() {
        return quitApp;
    }

    JSONObject toJson() throws JSONException {
        // urgent and quitApp are not written out. A null name, reason or stack is left out of the
        // JSON.
        return new JSONObject().put("name", name).put("reason", reason).put("stack", stack);
    }
}
