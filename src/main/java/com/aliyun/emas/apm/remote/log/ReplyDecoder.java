/*
 * Turns a reply body into a RequestBase. decodeBody passes the raw bytes through ByteCodec.decode
 * and reads the result as UTF-8 JSON text. parseReply then parses that text, keeps the original
 * bytes on the result, and copies the type, the X-Rdwp header values and the data object into a
 * new RequestBase. Keys absent from the JSON leave the matching fields as the new RequestBase sets
 * them.
 */
package com.aliyun.emas.apm.remote.log;

import java.io.IOException;

import json.JsonParser;
import json.ParamBuilder;

public class ReplyDecoder {
    private String tag = "TLogReply";

    public abstract static class ReplyDecoderHolder {
        private static ReplyDecoder instance = new ReplyDecoder();

        public static ReplyDecoder getInstance() {
            return instance;
        }
    }

    public static synchronized ReplyDecoder getInstance() {
        return ReplyDecoderHolder.getInstance();
    }

    private ReplyDecoder() {

    }

    public String decodeBody(byte[] body) throws IOException {
        byte[] uncompressedData = ByteCodec.decode(body);
        // The decoded bytes must be UTF-8 text, because that charset is named explicitly here.
        return new String(uncompressedData, "utf-8");
    }

    public RequestBase parseReply(byte[] body, String jsonString) {
        ParamBuilder parser = JsonParser.parseObject(jsonString);

        RequestBase base = new RequestBase();
        base.body = body;

        if (parser.value.containsKey("type")) {
            base.type = parser.getString("type");
        }

        if (parser.value.containsKey("headers")) {
            // headers is expected to be a JSON object, since it is cast straight to ParamBuilder.
            ParamBuilder headers = (ParamBuilder) parser.value.get("headers");

            if (headers.value.containsKey("X-Rdwp-App-Key")) {
                base.appKey = headers.getString("X-Rdwp-App-Key");
            }
            if (headers.value.containsKey("X-Rdwp-App-Id")) {
                base.appId = headers.getString("X-Rdwp-App-Id");
            }
            if (headers.value.containsKey("X-Rdwp-Request-Id")) {
                base.requestId = headers.getString("X-Rdwp-Request-Id");
            }
            if (headers.value.containsKey("X-Rdwp-Op-Code")) {
                base.opCode = headers.getString("X-Rdwp-Op-Code");
            }
            if (headers.value.containsKey("X-Rdwp-Reply-Id")) {
                base.replyId = headers.getString("X-Rdwp-Reply-Id");
            }
            if (headers.value.containsKey("X-Rdwp-Reply-Code")) {
                base.replyCode = headers.getString("X-Rdwp-Reply-Code");
            }
            if (headers.value.containsKey("X-Rdwp-Session-Id")) {
                base.sessionId = headers.getString("X-Rdwp-Session-Id");
            }
            if (headers.value.containsKey("X-Rdwp-Reply-Message")) {
                base.replyMessage = headers.getString("X-Rdwp-Reply-Message");
            }
        }

        if (parser.value.containsKey("data")) {
            // data may arrive as an object, as a JSON string nested inside the reply, or as
            // another value. Each case is turned into a ParamBuilder: a string is parsed again,
            // and any other value goes through JsonParser.toJson.
            Object data = parser.value.get("data");

            if (data instanceof ParamBuilder) {
                base.data = (ParamBuilder) data;
            } else if (data instanceof String) {
                base.data = JsonParser.parseObject((String) data);
            } else {
                base.data = (ParamBuilder) JsonParser.toJson(data);
            }
        }

        return base;
    }
}
