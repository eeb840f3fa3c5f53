/*
 * Sends a device message to the server and pulls pending work, then hands any returned command to
 * the command dispatcher. Both paths build a DeviceMessage tagged with the device's UTDID and get
 * the sender from the LogManager singleton. They stop with a log line when the sender is missing,
 * the response is null, the command is empty, or the command equals "no permission" ignoring case.
 * Only a non-empty, permitted command reaches CommandDispatcher, as bytes.
 */
package com.aliyun.emas.apm.remote.log;

import android.content.Context;
import android.text.TextUtils;

import com.ut.device.UTDevice;

public abstract class MessageHelper {
    public static void sendMessage(Context ctx, ResourceInfo info) {
        DeviceMessage request = new DeviceMessage();
        // A ResourceInfo built by RequestFactory.createRequest holds the encoded request JSON in
        // accessKeyId, so this field carries the payload, not a key.
        request.accessKeyId = info.accessKeyId;
        request.utdid = UTDevice.getUtdid(ctx);

        MessageSender sender = LogManager.getInstance().getMessageSender();
        if (sender == null) {
            LogManager.getInstance().log(LogLevel.W, "send request skipped: message sender is not initialized");
            return;
        }
        MessageResponse response = sender.post(request);
        if (response == null) {
            LogManager.getInstance().log(LogLevel.W, "send post message failed: response is null");
            return;
        }
        if (TextUtils.isEmpty(response.command)) {
            LogManager.getInstance().log(LogLevel.D, "send post message completed: no command returned");
            return;
        }
        if (isNoPermission(response.command)) {
            LogManager.getInstance().log(LogLevel.W, "send post message rejected: no permission");
            return;
        }
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        CommandDispatcher.getInstance().dispatch(response.command.getBytes());
    }

    public static void pullMessage(Context ctx) {
        MessageSender sender = LogManager.getInstance().getMessageSender();
        if (sender == null) {
            LogManager.getInstance().log(LogLevel.W, "pull request skipped: message sender is not initialized");
            return;
        }

        DeviceMessage request = new DeviceMessage();
        request.utdid = UTDevice.getUtdid(ctx);

        // Unlike sendMessage, the pull request carries no access key id, only the device id.
        MessageResponse response = sender.pull(request);
        if (response == null) {
            LogManager.getInstance().log(LogLevel.W, "pull request failed: response is null");
            return;
        }
        if (TextUtils.isEmpty(response.command)) {
            LogManager.getInstance().log(LogLevel.D, "pull request completed: no pending task from server");
            return;
        }
        if (isNoPermission(response.command)) {
            LogManager.getInstance().log(LogLevel.W, "pull request rejected: no permission");
            return;
        }
        CommandDispatcher.getInstance().dispatch(response.command.getBytes());
    }

    /**
     * Matches case-insensitively, so "No Permission" also counts; a null command gives false.
     */
    private static boolean isNoPermission(String command) {
        return "no permission".equalsIgnoreCase(command);
    }
}
