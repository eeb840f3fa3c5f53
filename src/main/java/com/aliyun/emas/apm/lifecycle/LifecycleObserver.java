package com.aliyun.emas.apm.lifecycle;

import android.app.Activity;

/**
 * Told when the app comes to the foreground or goes to the background.
 */
public interface LifecycleObserver {
    void onForeground(Activity activity);

    void onBackground(Activity activity);
}
