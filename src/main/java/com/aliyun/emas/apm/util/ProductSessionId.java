package com.aliyun.emas.apm.util;

import java.util.Locale;
import java.util.UUID;

/**
 * A new session id. Ids start with the zero-padded creation time, so a later session sorts higher.
 */
public final class ProductSessionId {
    /**
     * Locale.US keeps the digits ASCII. 16 padded digits plus 12 hex characters make a
     * 28-character id, e.g. 0001700000000000 followed by 12 hex characters.
     */
    private final String sessionId = String.format(Locale.US, "%016d", System.currentTimeMillis())
            + UUID.randomUUID().toString().replace("-", "").substring(0, 12);

    public String getSessionId() {
        return sessionId;
    }
}
