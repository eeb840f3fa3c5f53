package com.aliyun.emas.apm.remote.log;

/**
 * Work to run once a settings load is done.
 */
public interface TaskCallback {
    /**
     * Takes and returns nothing, so any outcome must be read elsewhere.
     */
    void execute();
}
