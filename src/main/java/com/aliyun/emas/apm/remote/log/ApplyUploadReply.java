package com.aliyun.emas.apm.remote.log;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's command to upload log files: the upload's id, the kind of token, and the upload
 * credentials (data.uploadId, data.tokenType, data.tokenInfos).
 */
public class ApplyUploadReply {
    /**
     * CommandDispatcher routes this command type to ApplyUploadFileHandler.
     */
    static final String TYPE = "apply_upload_file";
    public String uploadId;
    public String tokenType;
    public UploadFile[] tokenInfos;

    public void parse(byte[] body) throws IOException, JSONException {
        JSONObject data = new JSONObject(ReplyDecoder.getInstance().decodeBody(body)).getJSONObject("data");
        // A missing uploadId or tokenType is left null, not an empty string.
        uploadId = data.optString("uploadId", null);
        tokenType = data.optString("tokenType", null);
        JSONArray tokens = data.optJSONArray("tokenInfos");
        // A missing tokenInfos array gives an empty array, never null. An element that is not an
        // object throws JSONException.
        tokenInfos = new UploadFile[tokens == null ? 0 : tokens.length()];
        for (int i = 0; i < tokenInfos.length; i++) {
            tokenInfos[i] = new UploadFile(tokens.getJSONObject(i));
        }
    }
}
