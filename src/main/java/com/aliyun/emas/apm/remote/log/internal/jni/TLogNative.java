/*
 * Java side of a native log engine loaded from the emas_rlog library. appenderOpen loads the
 * library and gathers the security key, its RSA-encrypted form and the public key MD5. It then
 * creates the engine and keeps its handle in sNativeHandle, where zero means closed. dispatch
 * writes through logWrite once LogManager reports state 2; before that it buffers up to 100
 * entries, and the first dispatch after that point flushes them. Native code sends its own
 * messages back through a sink that forwards them to LogManager. Every method that passes the
 * handle to native code is synchronized on the class.
 */
package com.aliyun.emas.apm.remote.log.internal.jni;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.aliyun.emas.apm.remote.log.LogLevel;
import com.aliyun.emas.apm.remote.log.LogManager;
import com.aliyun.emas.apm.remote.log.SecretKeyManager;

import java.util.ArrayList;
import java.util.List;

@Keep
public class TLogNative {

    /**
     * One buffered log call, held until the engine can accept it. Its fields mirror the arguments
     * of dispatch.
     */
    public static class LogCacheEntry {
        public int level;
        public String fileName;
        public String tag;
        public String function;
        public String message;
    }

    /**
     * Limit on sInitCache. Once it is reached, each new entry evicts the oldest one.
     */
    private static final int MAX_CACHE_CAPACITY = 100;
    private static final Object INIT_CACHE_LOCK = new Object();
    private static final List<LogCacheEntry> sInitCache = new ArrayList<>();
    /**
     * Per-thread flag, set only while this thread is inside the sink's call to LogManager.
     */
    private static final ThreadLocal<Boolean> IN_NATIVE_LOG_CALLBACK = new ThreadLocal<>();
    private static final NativeLogSink DEFAULT_NATIVE_LOG_SINK = new NativeLogSink() {
        @Override
        public void onNativeLog(String message) {
            if (message == null) {
                return;
            }
            // Re-entrant native logs go straight to logcat to avoid recursion
            if (Boolean.TRUE.equals(IN_NATIVE_LOG_CALLBACK.get())) {
                Log.w("Apm-RemoteLog", message);
                return;
            }
            IN_NATIVE_LOG_CALLBACK.set(Boolean.TRUE);
            try {
                LogManager.getInstance().log(LogLevel.W, message);
            } finally {
                // Clearing the flag in finally means a throwing LogManager does not leave this
                // thread routing every later native log to logcat.
                IN_NATIVE_LOG_CALLBACK.remove();
            }
        }
    };
    /**
     * Counts evictions from sInitCache. It is read and written only under INIT_CACHE_LOCK.
     */
    private static int sInitCacheDropCount = 0;
    /**
     * Handle returned by nativeCreateEngine. While it is 0, every wrapper skips its native call.
     */
    private static long sNativeHandle = 0L;

    private static native long nativeCreateEngine(String logDir, int maxFileSizeBytes, int retentionDays, String logFilePrefix, String securityKey, String rc4EncryptSecretKeyValue, String rsaPublicKeyMd5Value);

    private static native void nativeDestroyEngine(long handle);

    private static native void nativeWriteLog(long handle, int level, String caller, String tag, String fileName, String message, String utdid);

    private static native void nativeFlush(long handle);

    private static native void nativeSetLogLevel(long handle, int level);

    private static native void nativeSetJavaLogSink(NativeLogSink sink);

    private static native String[] nativeListRecentDaysFiles(long handle, int days);

    private static native String[] nativeListTimeRangeFiles(long handle, long startTimeMs, long endTimeMs);

    public static synchronized void appenderClose() {
        if (sNativeHandle == 0L) {
            return;
        }
        try {
            nativeSetJavaLogSink(null);
            nativeDestroyEngine(sNativeHandle);
            // If destroying the engine throws, the handle keeps its old value, so isSoOpen still
            // reports true and a later close tries again.
            sNativeHandle = 0L;
        } catch (Throwable e) {
            LogManager.getInstance().log(LogLevel.E, "appenderClose failure", e);
        }
    }

    /**
     * Synchronized like appenderClose, so the engine cannot be destroyed during the call.
     */
    public static synchronized void appenderFlushData() {
        long handle = sNativeHandle;
        if (handle == 0L) {
            return;
        }
        try {
            nativeFlush(handle);
        } catch (UnsatisfiedLinkError e) {
            LogManager.getInstance().log(LogLevel.E, "appenderFlushData failure, unsatisfied link error", e);
        } catch (Exception e) {
            LogManager.getInstance().log(LogLevel.E, "appenderFlushData failure", e);
        }
    }

    public synchronized static void appenderOpen(int logLevel, String logDir, String logFilePrefix, long retentionDays) {
        // A second open is ignored. appenderClose must run first before the engine can be reopened
        // with new settings.
        if (sNativeHandle != 0L) {
            LogManager.getInstance().log(LogLevel.W, "appenderOpen called but engine is already initialized. Ignoring.");
            return;
        }
        try {
            System.loadLibrary("emas_rlog");
        } catch (Throwable e) {
            LogManager.getInstance().log(LogLevel.E, "load emas_rlog library failed", e);
            return;
        }

        try {
            // Size limit passed to the engine: 512000 bytes, which is 500 KiB.
            final int maxFileSizeBytes = 512000;
            String securityKey = getSecurityKey();
            String rc4EncryptSecretKeyValue = getRc4EncryptSecretKeyValue();
            String rsaPublicKeyMd5Value = getRsaPublicKeyMd5Value();
            // If any of the three key values is null or empty, open stops and the handle stays 0.
            // getRc4EncryptSecretKeyValue returns null when encryption throws, so that case lands
            // here too.
            if (TextUtils.isEmpty(securityKey) || TextUtils.isEmpty(rc4EncryptSecretKeyValue) || TextUtils.isEmpty(rsaPublicKeyMd5Value)) {
                LogManager.getInstance().log(LogLevel.E, "appenderOpen failed: missing critical secret keys.");
                return;
            }
            // A null directory or prefix is passed as an empty string. retentionDays is narrowed
            // from long to int.
            sNativeHandle = nativeCreateEngine(
                    logDir == null ? "" : logDir,
                    maxFileSizeBytes,
                    (int) retentionDays,
                    logFilePrefix == null ? "" : logFilePrefix,
                    securityKey,
                    rc4EncryptSecretKeyValue,
                    rsaPublicKeyMd5Value
            );
            if (sNativeHandle != 0L) {
                try {
                    nativeSetJavaLogSink(DEFAULT_NATIVE_LOG_SINK);
                } catch (Throwable e) {
                    LogManager.getInstance().log(LogLevel.W, "register native log sink failed", e);
                }
                // The level is applied only once a nonzero handle exists, because setLogLevel
                // returns early on 0.
                setLogLevel(logLevel);
            } else {
                LogManager.getInstance().log(LogLevel.E, "nativeCreateEngine returned 0 handle");
            }
        } catch (Throwable e) {
            LogManager.getInstance().log(LogLevel.E, "appenderOpen exception", e);
        }
    }

    public static void dispatch(int level, String tag, String fileName, String function, String message) {
        // Until the log manager reaches state 2, logs are kept in a bounded cache
        if (LogManager.getInstance().getState() == 2) {
            // Cached entries are flushed first, so in a single thread they are written before the
            // current message.
            flushInitCache();
            logWrite(level, tag, fileName, function, message);
            return;
        }

        synchronized (INIT_CACHE_LOCK) {
            // For example, with 100 entries buffered, the next call removes the oldest before
            // adding. The warning fires on the 1st drop and then on drops 100, 200 and so on.
            if (sInitCache.size() >= MAX_CACHE_CAPACITY) {
                try {
                    sInitCache.remove(0);
                    sInitCacheDropCount++;
                    if (sInitCacheDropCount == 1 || sInitCacheDropCount % MAX_CACHE_CAPACITY == 0) {
                        LogManager.getInstance().log(LogLevel.W, "init cache full, dropping oldest log. droppedCount=" + sInitCacheDropCount);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            LogCacheEntry entry = new LogCacheEntry();
            entry.level = level;
            entry.tag = tag;
            entry.fileName = fileName;
            entry.function = function;
            entry.message = message;
            sInitCache.add(entry);
        }
    }

    public static void flushInitCache() {
        // The cache is copied and cleared under the lock but written outside it, so dispatch
        // callers are not held up by native writes. Entries keep their original order.
        List<LogCacheEntry> cacheCopy = null;
        synchronized (INIT_CACHE_LOCK) {
            if (!sInitCache.isEmpty()) {
                cacheCopy = new ArrayList<>(sInitCache);
                sInitCache.clear();
            }
        }

        if (cacheCopy != null) {
            LogManager.getInstance().log(LogLevel.D, "start flush log cache");
            for (LogCacheEntry entry : cacheCopy) {
                logWrite(entry.level, entry.tag, entry.fileName, entry.function, entry.message);
            }
        }
    }

    public static String getRc4EncryptSecretKeyValue() {
        try {
            // Returns null when encryption fails, which makes appenderOpen abort.
            return SecretKeyManager.getInstance().encrypt(LogManager.getInstance().getSecurityKey());
        } catch (Exception e) {
            LogManager.getInstance().log(LogLevel.E, "please check rsa key", e);
            return null;
        }
    }

    public static String getRsaPublicKeyMd5Value() {
        return SecretKeyManager.getInstance().getPublicKeyMd5();
    }

    public static String getSecurityKey() {
        return LogManager.getInstance().getSecurityKey();
    }

    public static boolean isSoOpen() {
        return sNativeHandle != 0L;
    }

    public static synchronized String[] listRecentDaysFiles(int days) {
        long handle = sNativeHandle;
        // Returns an empty array, never null, when the engine is closed, when days is zero or
        // negative, or when native code returns null.
        if (handle == 0L || days <= 0) {
            return new String[0];
        }
        String[] result = nativeListRecentDaysFiles(handle, days);
        return result == null ? new String[0] : result;
    }

    public static synchronized String[] listTimeRangeFiles(long startTimeMs, long endTimeMs) {
        long handle = sNativeHandle;
        // A reversed range, with start after end, returns an empty array. Equal start and end
        // times still reach native code.
        if (handle == 0L || startTimeMs > endTimeMs) {
            return new String[0];
        }
        String[] result = nativeListTimeRangeFiles(handle, startTimeMs, endTimeMs);
        return result == null ? new String[0] : result;
    }

    private static synchronized void logWrite(int level, String tag, String fileName, String function, String message) {
        long handle = sNativeHandle;
        if (handle == 0L) {
            return;
        }
        try {
            // The native argument order differs from this method's own: function is passed as the
            // caller before tag, and the utdid slot gets an empty string.
            nativeWriteLog(handle, toEngineLogLevel(level), function, tag, fileName, message, "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static synchronized void setLogLevel(int level) {
        long handle = sNativeHandle;
        if (handle == 0L) {
            return;
        }
        // A native failure here is not caught. It propagates to the caller; inside appenderOpen,
        // that means the outer catch.
        nativeSetLogLevel(handle, toEngineLogLevel(level));
    }

    // Maps Android log priorities (2 = verbose ... 6 = error) to the engine's levels
    private static int toEngineLogLevel(int level) {
        // For example, 2 maps to 3, 3 maps to 2, 4 and 5 both map to 1, and 6 maps to 0. Any other
        // value, such as 7, maps to 4.
        switch (level) {
            case 2:
                return 3;
            case 3:
                return 2;
            case 4:
            case 5:
                return 1;
            case 6:
                return 0;
            default:
                return 4;
        }
    }

}
