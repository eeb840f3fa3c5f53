/*
 * Both calls go through one synchronous report to the gateway, whose payload carries only the
 * device ids. The reply's "command" field becomes the MessageResponse.
 */
package com.aliyun.emas.apm.remote.log;

import com.aliyun.emas.apm.report.ReportData;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Talks to the command server through the gateway: a pull asks for this device's pending command
 * ("tlog/pull"), a post sends a request ("tlog/message"). Null when the gateway could not be
 * reached.
 */
public class MessageSender {
    private final Reporter reporter;
    private final Sdk sdk = new Sdk("1.0.0", "ApmRemoteLog");

    public MessageSender(Reporter reporter) {
        this.reporter = reporter;
    }

    public MessageResponse pull(DeviceMessage request) {
        return send("tlog/pull", request);
    }

    public MessageResponse post(DeviceMessage request) {
        return send("tlog/message", request);
    }

    private MessageResponse send(String path, DeviceMessage request) {
        try {
            // putOpt leaves accessKeyId out of the payload when it is null.
            JSONObject payload = new JSONObject().put("utdid", request.utdid).putOpt("accessKeyId", request.accessKeyId);
            ReportData data = reporter.reportSync(new ReportData("tlog", System.currentTimeMillis(), null, payload,
                    sdk, null, 1f, null, null, null, path, true, null));
            // A failed send and a missing response body both return null, the same as an
            // unreachable gateway.
            if (!data.getSuccess() || data.getResponse() == null) {
                return null;
            }
            MessageResponse response = new MessageResponse();
            // optString with a null fallback leaves command null when the field is missing, so a
            // response can exist without a command.
            response.command = new JSONObject(data.getResponse()).optString("command", null);
            return response;
        } catch (JSONException e) {
            LogManager.getInstance().log(LogLevel.W, "invalid reply from " + path, e);
            return null;
        }
    }
}
