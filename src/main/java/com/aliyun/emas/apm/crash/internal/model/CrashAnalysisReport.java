package com.aliyun.emas.apm.crash.internal.model;

/**
 * Report models that the native path reads.
 */
public final class CrashAnalysisReport {
    /**
     * Only holds nested types and is never instantiated.
     */
    private CrashAnalysisReport() {
    }

    /**
     * How the process of a session ended, as the platform recorded it.
     */
    public static final class ApplicationExitInfo {
        /**
         * In NativeCrashAnalysis this comes from exitinfo.json's "timestamp". The reason is an
         * empty string when that file has none.
         */
        private final long timestamp;
        private final String reason;

        public ApplicationExitInfo(long timestamp, String reason) {
            this.timestamp = timestamp;
            this.reason = reason;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public String getReason() {
            return reason;
        }
    }
}
