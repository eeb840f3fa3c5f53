/*
 * Singleton that routes server commands to registered TaskHandlers by their type string. Decoding,
 * lookup and handling share one try block, so a failure at any step is logged as a warning and
 * swallowed.
 */
package com.aliyun.emas.apm.remote.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decodes a server command and hands it to the handler of its type.
 */
public class CommandDispatcher {
    private static final CommandDispatcher INSTANCE = new CommandDispatcher();
    private final Map<String, TaskHandler> handlers = new ConcurrentHashMap<>();

    private CommandDispatcher() {
        // The only type registered is the upload-file command.
        handlers.put(ApplyUploadReply.TYPE, new ApplyUploadFileHandler());
    }

    public static CommandDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(byte[] command) {
        try {
            ReplyDecoder decoder = ReplyDecoder.getInstance();
            // parseReply receives both the raw command and its decoded body.
            RequestBase request = decoder.parseReply(command, decoder.decodeBody(command));
            // A null type skips the lookup and leads to the no-handler warning.
            TaskHandler handler = request.type == null ? null : handlers.get(request.type);
            if (handler == null) {
                LogManager.getInstance().log(LogLevel.W, "no handler for command type " + request.type);
            } else {
                handler.handle(request);
            }
        } catch (Exception e) {
            LogManager.getInstance().log(LogLevel.W, "dispatch command failed", e);
        }
    }
}
