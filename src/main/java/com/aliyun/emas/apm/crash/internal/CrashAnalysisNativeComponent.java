package com.aliyun.emas.apm.crash.internal;

/**
 * Keeps one native session folder per crash session, where a native crash leaves its files.
 */
public interface CrashAnalysisNativeComponent {
    void prepareNativeSession(String sessionId);

    /**
     * True when the named session's folder holds data that a native crash left.
     */
    boolean hasCrashDataForSession(String sessionId);

    NativeSessionFileProvider getSessionFileProvider(String sessionId);

    void setNativeHandler(CrashAnalysisNativeHandler handler);
}
