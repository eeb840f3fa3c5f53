package com.aliyun.emas.apm.report;

/**
 * Why a report trigger fires.
 */
public enum TriggerType {
    SWITCHING_BG,
    SWITCHING_FG,
    /**
     * Sent only by the fixed-delay schedule of triggers added with a positive delay.
     */
    PERIODIC
}
