package com.aliyun.emas.apm.remote.log;

import org.json.JSONObject;

/**
 * One upload credential of an upload command: where to put files and the temporary key to sign
 * them with.
 */
public class UploadFile {
    public final String uploadUrl;
    public final OssFederationToken token;

    UploadFile(JSONObject json) {
        // Missing fields become "" and expiration becomes 0 rather than failing.
        uploadUrl = json.optString("uploadUrl");
        token = new OssFederationToken(json.optString("accessKeyId"), json.optString("accessKeySecret"),
                json.optString("securityToken"), json.optLong("expiration"));
    }
}
