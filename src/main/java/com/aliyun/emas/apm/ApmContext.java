package com.aliyun.emas.apm;

import android.content.Context;

/**
 * The application context and the options the SDK was started with.
 */
public final class ApmContext {
    private final Context applicationContext;
    private final ApmOptions options;

    /**
     * Apm.start passes the Application itself here as the context.
     */
    public ApmContext(Context applicationContext, ApmOptions options) {
        this.applicationContext = applicationContext;
        this.options = options;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public ApmOptions getOptions() {
        return options;
    }
}
