package com.aliyun.emas.apm.remote.log;

/**
 * Carries out one type of server command.
 */
public interface TaskHandler {
    TaskHandler handle(RequestBase requestBase);
}
