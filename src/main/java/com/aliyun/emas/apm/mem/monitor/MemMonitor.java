/*
 * start stores its collaborators and waits for the "mem" rule. Only a rule that is a MemEventRule,
 * is enabled and hits its sample rate sets rule and schedules check on a single-thread scheduler.
 * triggerAnalysis runs check on that same thread, so checks and dumps never overlap. All dumps of
 * one process share one session id and folder.
 */
package com.aliyun.emas.apm.mem.monitor;

import android.content.Context;
import android.os.Debug;

import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.mem.monitor.javaleak.analysis.HeapAnalysisService;
import com.aliyun.emas.apm.mem.monitor.javaleak.send.JavaLeakService;
import com.aliyun.emas.apm.report.AppInfo;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.util.AppUtils;
import com.aliyun.emas.apm.util.ProductSessionId;
import com.aliyun.emas.apm.util.SampleUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watches memory under the "mem" rule. At each check it asks its MemChecks (thread count, manual
 * trigger); when one fires it dumps the heap with the report's side files into this run's session
 * folder and starts HeapAnalysisService on it.
 */
public final class MemMonitor {
    private static final MemMonitor INSTANCE = new MemMonitor();
    private static final long CHECK_INTERVAL_MILLIS = 10_000L;
    private static final Sdk SDK = new Sdk("1.0.0", "ApmMemMonitor");

    private final ThreadCountRule threadCountRule = new ThreadCountRule();
    private final ManualTrigger manualTrigger = new ManualTrigger();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Made once per process, so every dump and side file of this run lands in the same session
     * folder.
     */
    private final String sessionId = new ProductSessionId().getSessionId();
    private Context context;
    private String channel;
    private long launchTime;
    private Logger logger;
    private Reporter reporter;
    /**
     * Null until a rule is accepted. check reads it once, so each dump uses one rule throughout.
     */
    private volatile MemEventRule rule;

    private MemMonitor() {
    }

    public static MemMonitor get() {
        return INSTANCE;
    }

    public static MemMonitor getInstance() {
        return INSTANCE;
    }

    public Logger getLogger() {
        return logger;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void start(Context context, String channel, long launchTime, Logger logger, Reporter reporter,
                      SettingProvider settingProvider) {
        this.context = context;
        this.channel = channel;
        this.launchTime = launchTime;
        this.logger = logger;
        this.reporter = reporter;
        // Registered before the rule is requested, so the "mem" rule can arrive as the
        // MemEventRule that onRule accepts.
        settingProvider.setTransform("mem", new MemEventRuleTransform());
        settingProvider.getEventRuleAsync("mem").addListener(this::onRule);
    }

    /**
     * A sampled-in rule sends the reports and analyses the dumps that earlier runs left, then
     * starts the checks.
     */
    private void onRule(EventRule eventRule) {
        if (!(eventRule instanceof MemEventRule) || !eventRule.isEnable()
                || !SampleUtils.INSTANCE.hitSample(eventRule.getSampleRate())) {
            logger.d("mem monitor is disable");
            return;
        }
        rule = (MemEventRule) eventRule;
        JavaLeakService.Companion.start(context, sessionId, true);
        HeapAnalysisService.launcher.start(context, rule, sessionId, true);
        // The first check comes after 10 s, with a fixed delay: a slow dump pushes the next check
        // to 10 s after the dump ends.
        executor.scheduleWithFixedDelay(this::check, CHECK_INTERVAL_MILLIS, CHECK_INTERVAL_MILLIS, TimeUnit.MILLISECONDS);
    }

    /**
     * Asks for a heap analysis at once, or at the first check once the rule is on.
     */
    public void triggerAnalysis() {
        manualTrigger.setTriggered(true);
        executor.execute(this::check);
    }

    private void check() {
        MemEventRule current = rule;
        if (current == null) {
            return;
        }
        // Thread count is asked first, and the first check to fire wins. Both checks are reset
        // before the dump, so if both would fire, the log names thread count and the manual
        // request is used up by the same dump.
        for (MemCheck memCheck : new MemCheck[]{threadCountRule, manualTrigger}) {
            if (memCheck.shouldTrigger(current)) {
                logger.d("trigger mem analysis: " + memCheck.getReason());
                threadCountRule.reset();
                manualTrigger.setTriggered(false);
                dumpHeap(current);
                return;
            }
        }
    }

    private void dumpHeap(MemEventRule current) {
        File dir = new MemFileStore(context).getJavaLeakSessionDir(sessionId);
        long startedTime = System.currentTimeMillis();
        try {
            // Named by wall-clock millis, so dumps in one session don't collide. The side files
            // below have one name per session, so each dump rewrites them.
            Debug.dumpHprofData(new File(dir, startedTime + ".hprof").getPath());
            JSONArray internalKeys = new JSONArray()
                    .put(internalKey("javaMemSampleRate", current.getSampleRate()))
                    .put(internalKey("startedTime", startedTime))
                    .put(internalKey("launchTime", launchTime));
            // Attributes from RequestEnvelope follow the three fixed entries, each as a {key,
            // value} object.
            for (Map.Entry<String, String> attribute : RequestEnvelope.INSTANCE.getAttributes().entrySet()) {
                internalKeys.put(internalKey(attribute.getKey(), attribute.getValue()));
            }
            AppUtils appUtils = AppUtils.INSTANCE;
            AppInfo app = new AppInfo(context.getPackageName(), appUtils.getVersionName(context),
                    appUtils.getVersionCode(context), channel);
            writeSideFile(dir, "internal-keys", internalKeys.toString());
            writeSideFile(dir, "sdk", SDK.toJson().toString());
            writeSideFile(dir, "app", app.toJson().toString());
        } catch (IOException | JSONException e) {
            // An IOException from the dump or the writes, or a JSONException, skips the analysis.
            // An hprof that was already written stays in the folder.
            logger.w("failed to dump heap for session=" + sessionId, e);
            return;
        }
        // Reached only after all three side files are written, so the analysis starts with the
        // hprof and its side files in place.
        HeapAnalysisService.launcher.start(context, current, sessionId, false);
    }

    private static JSONObject internalKey(String key, Object value) throws JSONException {
        return new JSONObject().put("key", key).put("value", value);
    }

    private void writeSideFile(File dir, String extension, String text) {
        // For a session s this gives s.internal-keys, s.sdk and s.app beside the dumps.
        FilesKt.writeText(new File(dir, sessionId + "." + extension), text, Charsets.UTF_8);
    }
}
