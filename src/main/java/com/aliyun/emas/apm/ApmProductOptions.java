package com.aliyun.emas.apm;

/**
 * Options of one product module, handed to the SDK through ApmOptions.
 */
public interface ApmProductOptions {
}
