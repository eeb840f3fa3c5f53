/*
 * Keeps a cache of network settings keyed by string and refreshes it through a
 * NetworkSettingFetcher, either on a shared three-thread pool or on the caller's thread. The
 * setters forward the app key, app id, logger and reporter to the fetcher. The context field is
 * read only when the load task runs, so set it before fetching. A fetch first collects the keys
 * that are missing or expired, then loads only those and merges a non-empty result into the map
 * that getEntry reads.
 */
package com.aliyun.emas.apm.remote.log;

import android.content.Context;
import android.text.TextUtils;

import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.Reporter;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ReportManager {
    /**
     * Static, so all instances share it. Core and max are both three, so the 60-second keep-alive
     * does not retire core threads, and extra tasks wait in the unbounded queue.
     */
    private static final ThreadPoolExecutor executor =
            new ThreadPoolExecutor(3, 3, 60, TimeUnit.SECONDS, new LinkedBlockingQueue());
    private final NetworkSettingFetcher config;
    /**
     * Values are CacheEntry objects; the map is concurrent because pool threads write with putAll
     * while callers read and iterate it.
     */
    private final ConcurrentHashMap entries = new ConcurrentHashMap();
    private Context context;

    public ReportManager(String remote, String local) {
        this.config = new NetworkSettingFetcher(remote, local);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAppKey(String key) {
        config.setAppKey(key);
    }

    public void setAppId(String id) {
        config.setAppId(id);
    }

    public void setLogger(Logger logger) {
        this.config.setLogger(logger);
    }

    public void setReporter(Reporter reporter) {
        this.config.setReporter(reporter);
    }

    public void fetchAsync(String url) {
        Set keys = collectKeys(url);
        dispatchLoad(keys, null, true);
    }

    public void fetchSync(String url) {
        Set keys = collectKeys(url);
        // Runs the load on the calling thread, so it blocks until the fetcher returns.
        dispatchLoad(keys, null, false);
    }

    private void dispatchLoad(final Set keys, final TaskCallback ready, boolean async) {
        // An empty key set means nothing is missing or expired, so no network fetch happens.
        if (!keys.isEmpty()) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    Map data = config.fetchNetworkSetting(context, keys);
                    // A null or empty result leaves the cache as it was; expired keys not returned
                    // stay expired and are collected again on the next fetch.
                    if (data != null && !data.isEmpty()) {
                        entries.putAll(data);
                    }
                }
            };

            if (async)
                executor.execute(task);
            else
                task.run();
            return;
        }

        if (ready != null) {
            if (async)
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        throw null;
                    }
                });
            else
                ready.execute();
        }
    }

    // Collects the requested key if not cached yet, plus every cached key whose TTL has expired
    private Set collectKeys(String target) {
        Set keys = new HashSet();
        // With an empty cache nothing can expire, so only the target is requested, if one is
        // given.
        if (entries.isEmpty()) {
            if (!TextUtils.isEmpty(target))
                keys.add(target);
            return keys;
        }

        if (!TextUtils.isEmpty(target) && !entries.containsKey(target)) {
            keys.add(target);
        }

        long now = System.currentTimeMillis();
        Iterator iter = entries.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            CacheEntry e = (CacheEntry) entry.getValue();
            long duration = e.ttl;
            // A ttl of zero or less never expires. Example: timestamp 1000 and ttl 500 at now 1600
            // give 600 ≥ 500, so the key is refetched; at now 1400, 400 < 500 and it is kept.
            // Math.abs also ages a timestamp that lies in the future.
            if (duration <= 0L || Math.abs(now - e.timestamp) < duration) continue;
            keys.add(entry.getKey());
        }
        return keys;
    }

    public CacheEntry getEntry(String key) {
        // Returns null for keys not yet loaded and never starts a fetch.
        return (CacheEntry) entries.get(key);
    }
}
