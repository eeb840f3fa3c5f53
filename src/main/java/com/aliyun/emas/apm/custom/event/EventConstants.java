/*
 * Limits shared by validation, rule defaults and the report threshold.
 */
package com.aliyun.emas.apm.custom.event;

public final class EventConstants {

    private EventConstants() {
    }

    public final static int DEFAULT_SAMPLE_LIMIT = 8;
    public final static int MAX_RECORD_LIMIT = 128;
}
