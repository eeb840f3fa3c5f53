/*
 * Builds the header map for a reply, taking app and device identity, op code and reply status from
 * a HeaderInfo and the request id from the original request.
 */
package com.aliyun.emas.apm.remote.log;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class HeaderBuilder {
    public HeaderBuilder() {
    }

    public static Map buildHeaders(final RequestBase request, HeaderInfo info) {
        // LinkedHashMap keeps insertion order, so headers come out in the order they are added
        // below.
        Map headers = new LinkedHashMap();
        if(info.appKey != null) {
            headers.put("X-Rdwp-App-Key", info.appKey);
        }

        if(info.appId != null) {
            headers.put("X-Rdwp-App-Id", info.appId);
        }

        if(info.deviceId != null) {
            headers.put("X-Rdwp-Device-Id", info.deviceId);
        }

        if(request.requestId != null) {
            headers.put("X-Rdwp-Request-Id", request.requestId);
        }

        // The reply and session ids each get a new IdGenerator value on every call rather than
        // coming from the request.
        headers.put("X-Rdwp-Reply-Id", IdGenerator.generate());
        headers.put("X-Rdwp-Session-Id", IdGenerator.generate());
        // The op code is put even when null, unlike the other optional fields, which are skipped
        // when null.
        headers.put("X-Rdwp-Op-Code", info.opCode);
        if(info.replyCode != null) {
            headers.put("X-Rdwp-Reply-Code", info.replyCode);
        }

        if(info.replyMessage != null) {
            headers.put("X-Rdwp-Reply-Message", info.replyMessage);
        }

        return headers;
    }
}
