package com.aliyun.emas.apm.settings;

import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.remote.log.CacheEntry;
import com.aliyun.emas.apm.remote.log.ReportManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

import tasks.ReportTask;
import tasks.TaskSource;

/**
 * Gives each module its rule: the gateway's JSON under the module's key (cached by ReportManager),
 * turned into an EventRule by the transform the module registered. "enable" and "sampleRate" are
 * read for every rule.
 */
public class SettingProvider {
    /**
     * Concurrent because rules are read on the executor while modules may still register
     * transforms.
     */
    private final Map<String, EventRuleTransform> transforms = new ConcurrentHashMap<>();
    private final ReportManager reportManager;
    private final Executor executor;
    private final Logger logger;

    public SettingProvider(ReportManager reportManager, Executor executor, Logger logger) {
        this.reportManager = reportManager;
        this.executor = executor;
        this.logger = logger;
    }

    public void setTransform(String key, EventRuleTransform transform) {
        transforms.put(key, transform);
    }

    /**
     * The rule as last fetched, or null when the gateway has given none for the key.
     */
    public EventRule getEventRuleSync(String key) {
        CacheEntry entry = reportManager.getEntry(key);
        if (entry == null) {
            return null;
        }
        try {
            EventRuleTransform transform = transforms.get(key);
            // Without a registered transform the rule is a plain EventRule.
            EventRule rule = transform != null ? transform.transformRule(entry.value) : new EventRule();
            // Set after the transform, so these override whatever it put there.
            rule.setEnable(entry.value.optBoolean("enable", false));
            rule.setSampleRate(entry.value.optDouble("sampleRate", 1.0));
            return rule;
        } catch (JSONException e) {
            logger.w("invalid rule for " + key, e);
            return null;
        }
    }

    /**
     * Fetches the rule when it is missing or expired, then completes with it.
     */
    public ReportTask<EventRule> getEventRuleAsync(String key) {
        TaskSource<EventRule> source = new TaskSource<>();
        executor.execute(() -> {
            // Runs before the read, so the result reflects this fetch.
            reportManager.fetchSync(key);
            // The task completes even when the rule is null: none exists, or it failed to parse.
            source.trySetResult(getEventRuleSync(key));
        });
        return source.getTask();
    }
}
