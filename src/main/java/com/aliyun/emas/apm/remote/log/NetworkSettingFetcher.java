/*
 * Builds a JSON request holding the app key, the app id and the wanted keys, sends it through the
 * reporter to remotePath, and on success writes the answer to a file in the app's files directory;
 * on failure it reads that file if it exists. The body is parsed as one JSON object, and each
 * member that is itself an object and was asked for becomes a CacheEntry stamped with the current
 * time and its "ttl" (0 when absent). The app key, app id, logger and reporter setters must be
 * called before fetchNetworkSetting, which uses all four.
 */
package com.aliyun.emas.apm.remote.log;

import android.content.Context;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.ReportData;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the gateway, through the reporter, for the settings under the given keys; the answer is
 * kept in a local file and read from there when the gateway can't be reached.
 */
public class NetworkSettingFetcher {
    private final String remotePath;
    private final String localFile;
    private String appKey;
    private String appId;
    private Logger logger;
    private Reporter reporter;

    public NetworkSettingFetcher(String remotePath, String localFile) {
        this.remotePath = remotePath;
        this.localFile = localFile;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    public void setReporter(Reporter reporter) {
        this.reporter = reporter;
    }

    /**
     * Returns an empty map when neither the gateway nor the cache file gave a body, and null when
     * writing or reading the file or parsing the JSON fails, so callers must tell these two cases
     * apart.
     */
    public Map<String, CacheEntry> fetchNetworkSetting(Context context, Set<String> keys) {
        File cache = new File(context.getFilesDir(), localFile);
        String body = null;
        try {
            JSONObject request = new JSONObject();
            request.put("appKey", appKey);
            request.put("appId", appId);
            request.put("keys", new JSONArray(keys));
            // With ApmReporter, reportSync makes the HTTP call on the calling thread, so this
            // method blocks until the gateway answers or times out.
            ReportData data = reporter.reportSync(new ReportData("setting", System.currentTimeMillis(), null,
                    request, new Sdk(Apm.SDK_VERSION, "apm"), null, 1f, null, null, null, remotePath, true, null));
            if (data.getSuccess() && data.getResponse() != null) {
                body = data.getResponse();
                // A successful body overwrites the cache before it is parsed, so a body that is
                // not a JSON object is still stored and will fail again on later offline reads.
                Files.write(cache.toPath(), body.getBytes(StandardCharsets.UTF_8));
            } else if (cache.exists()) {
                body = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
            }
            Map<String, CacheEntry> entries = new HashMap<>();
            if (body == null) {
                return entries;
            }
            JSONObject settings = new JSONObject(body);
            long now = System.currentTimeMillis();
            for (Iterator<String> it = settings.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONObject value = settings.optJSONObject(key);
                // Members that were not asked for, or whose value is not an object, are dropped;
                // e.g. {"tlog":{"ttl":600},"x":{}} with keys {"tlog"} gives one entry with ttl
                // 600.
                if (value != null && keys.contains(key)) {
                    entries.put(key, new CacheEntry(value, now, value.optLong("ttl", 0L)));
                }
            }
            return entries;
        } catch (IOException | JSONException e) {
            logger.w("fetch settings failed", e);
            return null;
        }
    }
}
