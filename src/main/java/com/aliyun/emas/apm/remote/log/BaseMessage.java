/*
 * Base for messages that carry an app key and an app id given at construction, plus a session id
 * set later.
 */
package com.aliyun.emas.apm.remote.log;

public abstract class BaseMessage {
    protected String sessionId;
    protected String appId;
    protected String appKey;

    public BaseMessage(String key, String id) {
        this.appKey = key;
        this.appId = id;
    }
    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
