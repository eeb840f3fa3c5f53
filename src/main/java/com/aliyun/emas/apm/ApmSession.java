package com.aliyun.emas.apm;

import java.util.UUID;

/**
 * The id of this launch of the app.
 */
public final class ApmSession {
    /**
     * A random UUID without its dashes, 32 hex characters, new for each instance.
     */
    private final String sessionId = UUID.randomUUID().toString().replace("-", "");

    public String getSessionId() {
        return sessionId;
    }
}
