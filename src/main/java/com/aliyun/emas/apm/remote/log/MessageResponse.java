package com.aliyun.emas.apm.remote.log;

/**
 * The command server's answer: an encoded command, or none.
 */
public class MessageResponse {
    /**
     * Null when the reply has no "command" key.
     */
    public String command;
}
