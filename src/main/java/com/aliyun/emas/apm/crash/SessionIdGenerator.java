package com.aliyun.emas.apm.crash;

import com.aliyun.emas.apm.util.ProductSessionId;

/**
 * Crash session ids sort by the time they were made.
 */
class SessionIdGenerator {
    /**
     * Builds a new ProductSessionId on every call and returns its id.
     */
    public String generate() {
        return new ProductSessionId().getSessionId();
    }
}
