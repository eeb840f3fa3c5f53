package com.aliyun.emas.apm.remote.log;

import json.ParamBuilder;

/**
 * A server command as ReplyDecoder reads it: its type, the reply headers, its data and the raw
 * command body.
 */
public class RequestBase {
    public int version;
    public String type;
    public String requestId;
    public long timestamp;
    public int flags;
    public int priority;
    public long timeout;
    public int retryCount;
    public byte[] body;
    public String appKey;
    public String appId;
    public String opCode;
    public String replyId;
    public String replyCode;
    public String sessionId;
    public String replyMessage;
    /**
     * Command parameters; UploadFileTask reads startTime, endTime and days from it as strings.
     */
    public ParamBuilder data;
}
