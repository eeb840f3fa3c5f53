package com.aliyun.emas.apm.annotations.concurrent;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Qualifies the SDK's background ExecutorService.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Background {
}
