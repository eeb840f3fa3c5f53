/*
 * Flushes the native log appender, asks it for the matching file list, then uploads each file in
 * turn on the calling thread. A failed file is logged and the loop goes on with the next one.
 */
package com.aliyun.emas.apm.remote.log;

import android.util.Base64;

import com.aliyun.emas.apm.remote.log.internal.jni.TLogNative;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import json.ParamBuilder;

/**
 * Uploads the log files a command asks for: those of the last data.days days (1 without it), or of
 * data.startTime..data.endTime. Each file is PUT to the next credential's upload URL, signed with
 * its temporary key.
 */
final class UploadFileTask {
    private UploadFileTask() {
    }

    static void execute(RequestBase request, String uploadId, String tokenType, UploadFile[] tokenInfos) {
        TLogNative.appenderFlushData();
        ParamBuilder data = request.data;
        // "startTime" takes precedence over "days", and "endTime" is then read as well; all values
        // are read as strings and parsed, so a non-numeric value throws NumberFormatException out
        // of execute.
        String[] files = data != null && data.value.containsKey("startTime")
                ? TLogNative.listTimeRangeFiles(Long.parseLong(data.getString("startTime")), Long.parseLong(data.getString("endTime")))
                : TLogNative.listRecentDaysFiles(data != null && data.value.containsKey("days") ? Integer.parseInt(data.getString("days")) : 1);
        for (int i = 0; i < files.length; i++) {
            // With fewer credentials than files, the last credential is reused for the rest; e.g.
            // three files and two credentials use credentials 0, 1 and 1.
            UploadFile target = tokenInfos[Math.min(i, tokenInfos.length - 1)];
            File file = new File(files[i]);
            try {
                int code = put(file, target, uploadId, tokenType);
                LogManager.getInstance().log(code == 200 ? LogLevel.D : LogLevel.W, "upload " + file.getName() + ": HTTP " + code);
            } catch (IOException | GeneralSecurityException e) {
                LogManager.getInstance().log(LogLevel.W, "upload " + file.getName() + " failed", e);
            }
        }
    }

    private static int put(File file, UploadFile target, String uploadId, String tokenType)
            throws IOException, GeneralSecurityException {
        // The signature is HMAC-SHA1 keyed with the temporary secret over "PUT", the upload id and
        // the file name joined by newlines, then Base64-encoded without line breaks.
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(target.token.getAccessKeySecret().getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = Base64.encodeToString(mac.doFinal(("PUT\n" + uploadId + "\n" + file.getName())
                .getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        HttpURLConnection connection = (HttpURLConnection) new URL(target.uploadUrl + "/" + file.getName()).openConnection();
        connection.setRequestMethod("PUT");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "APM " + target.token.getAccessKeyId() + ":" + signature);
        connection.setRequestProperty("X-Security-Token", target.token.getSecurityToken());
        connection.setRequestProperty("X-Upload-Id", uploadId);
        connection.setRequestProperty("X-Token-Type", tokenType);
        // The whole file is read into memory before it is written, so memory use grows with the
        // file size.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(Files.readAllBytes(file.toPath()));
        }
        try {
            // Any response code is returned, not only 200; the caller logs non-200 codes as
            // warnings.
            return connection.getResponseCode();
        } finally {
            connection.disconnect();
        }
    }
}
