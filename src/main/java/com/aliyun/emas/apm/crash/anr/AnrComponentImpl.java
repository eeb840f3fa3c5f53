/*
 * Bridges the crash-analysis ANR contract to an AnrSessionManager that is backed by a FileStore.
 * create builds the manager and the component, keeps the component in a static field and returns
 * it. prepareAnrSession records the session id and forwards it to the manager only when the SDK
 * check passes. setAnrHandler forwards the handler to the manager without that check.
 */
package com.aliyun.emas.apm.crash.anr;

import android.content.Context;
import android.os.Build;

import com.aliyun.emas.apm.crash.internal.CrashAnalysisAnrComponent;
import com.aliyun.emas.apm.crash.internal.CrashAnalysisAnrHandler;
import com.aliyun.emas.apm.crash.internal.Logger;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;

public class AnrComponentImpl implements CrashAnalysisAnrComponent {

    /**
     * Each create call overwrites this field, so it refers to the component built most recently.
     */
    public static AnrComponentImpl instance;
    public AnrSessionManager sessionManager;
    public String sessionId;
    public AnrComponentImpl(AnrSessionManager manager) {
        sessionManager = manager;
    }

    public static AnrComponentImpl create(Context context) {
        AnrSessionManager manager = new AnrSessionManager(context, new FileStore(context));
        instance = new AnrComponentImpl(manager);
        return instance;
    }

    @Override
    public boolean isAnrDetectedSupported() {
        // Support depends only on the API level: SDK_INT 36 gives true, and 37 gives false, in
        // which case prepareAnrSession does nothing.
        return Build.VERSION.SDK_INT <=36;
    }

    @Override
    public void prepareAnrSession(String session) {
        if (isAnrDetectedSupported()) {
            Logger.getLogger().v("prepare anr open session: " + session);
            // Assigned only on supported levels, so sessionId stays null if no supported call has
            // happened.
            sessionId = session;
            sessionManager.prepareSession(session);
        }
    }

    @Override
    public void setAnrHandler(CrashAnalysisAnrHandler handler) {
        sessionManager.setHandler(handler);
    }
}
