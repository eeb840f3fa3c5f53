package com.aliyun.emas.apm.remote.log;

import android.content.Context;
import android.util.Log;

import com.aliyun.emas.apm.remote.log.internal.jni.TLogNative;

import java.io.File;
import java.util.UUID;

/**
 * The remote log: each line goes to logcat and to the native appender's files, which keep it for 7
 * days until the server asks for them. Lines logged before the appender is open wait in
 * TLogNative's cache (state 0); once it is open (state 2) they are written first.
 */
public class LogManager {
    private static final LogManager INSTANCE = new LogManager();
    private static final String TAG = "Apm-RemoteLog";
    /**
     * The key the appender encrypts the files with; the server gets it encrypted with its public key.
     */
    private final String securityKey = UUID.randomUUID().toString().replace("-", "");
    /**
     * 0 until init finds the native library open, then 2; nothing sets any other value.
     */
    private volatile int state = 0;
    private volatile Context context;
    private volatile MessageSender messageSender;

    public static LogManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, MessageSender messageSender) {
        this.context = context.getApplicationContext();
        this.messageSender = messageSender;
        // Files go under filesDir/apm_tlog with prefix "apm" and are kept 7 days; the appender
        // opens at DEBUG.
        TLogNative.appenderOpen(LogLevel.D.priority, new File(context.getFilesDir(), "apm_tlog").getPath(), "apm", 7);
        // When the library did not load, state stays 0 and lines keep waiting in the cache.
        if (TLogNative.isSoOpen()) {
            state = 2;
            // State becomes 2 before the cached lines are written out.
            TLogNative.flushInitCache();
        }
    }

    public int getState() {
        return state;
    }

    public Context getContext() {
        return context;
    }

    public MessageSender getMessageSender() {
        return messageSender;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public void log(LogLevel level, String message) {
        log(level, message, null);
    }

    public void log(LogLevel level, String message, Throwable throwable) {
        // The stack trace follows the message on its own line.
        String text = throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable);
        Log.println(level.priority, TAG, text);
        // Sent whatever the state; before the appender opens, the line waits in TLogNative's
        // cache.
        TLogNative.dispatch(level.priority, TAG, "", "", text);
    }
}
