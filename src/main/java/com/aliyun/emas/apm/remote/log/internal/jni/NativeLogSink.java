package com.aliyun.emas.apm.remote.log.internal.jni;

/**
 * Receives the native appender's own log lines.
 */
public interface NativeLogSink {
    void onNativeLog(String message);
}
