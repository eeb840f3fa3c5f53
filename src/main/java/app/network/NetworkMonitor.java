/*
 * Central state for network monitoring. shouldIntercept decides per URL whether a call is
 * observed: the monitor must be initialized, the URL must not point at the reporting gateway, and
 * a NetworkEventRule must be enabled and hit its sample. recordEvent persists finished events
 * through a lazily built NetworkSessionController. The rule's report period is applied by
 * updateReportTrigger, which NetworkReportTrigger calls again after each report. Each check of
 * state reads 2 as ready, so the context, options and other plain fields must be set before state
 * reaches 2.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.keyvalue.CustomKeyValueProvider;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.session.SessionController;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;
import com.aliyun.emas.apm.util.SampleUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class NetworkMonitor {

    /** 网络监控状态；2 表示已初始化 */
    public final AtomicInteger state = new AtomicInteger(0);

    public Context context;
    public ApmOptions options;
    public ApmSession session;
    public StartupTime startupTime;
    public SettingProvider settingProvider;
    public Logger logger;
    public CustomKeyValueProvider keyValueProvider;
    public Reporter reporter;
    public PrivacySwitchProvider privacySwitchProvider;
    public ExecutorService executor;

    /**
     * Volatile so double-checked locking in getSessionController publishes a fully constructed
     * controller to other threads.
     */
    public volatile NetworkSessionController sessionController;

    /**
     * A copy-on-write list lets lifecycle callbacks iterate without locking while trackers are
     * added.
     */
    public final CopyOnWriteArrayList<HttpCallTracker> observers = new CopyOnWriteArrayList<>();

    /**
     * A single instance, so the reporter adds or removes the same trigger object each time.
     */
    public final NetworkReportTrigger reportTrigger = new NetworkReportTrigger(this);

    public final void updateReportTrigger(EventRule eventRule) {
        // Any other rule type, including null, removes periodic reporting.
        if (!(eventRule instanceof NetworkEventRule)) {
            reporter.removeReportTrigger(reportTrigger);
            return;
        }

        if (eventRule.isEnable()) {
            NetworkEventRule rule = (NetworkEventRule) eventRule;
            // The period comes from reportPeriodicity, which is 60000 ms by default as set in
            // NetworkEventRuleTransform.
            reporter.addReportTrigger(reportTrigger, rule.reportPeriodicity);
        } else {
            reporter.removeReportTrigger(reportTrigger);
        }
    }

    public final void recordEvent(String host, JSONObject eventData){
        // Events are dropped until initialization, and also when no "network" rule exists.
        if (state.get() != 2) return;      // not initialized

        logger.d("record network event for url: " + host);
        EventRule eventRule = settingProvider.getEventRuleSync("network");
        if (eventRule != null)
            getSessionController().persistEvent("network", eventData, eventRule.getSampleRate().doubleValue());
    }

    public final SessionController getSessionController(){
        // Double-checked locking: the outer check avoids taking the lock once the controller
        // exists, and the inner one stops two threads from both creating it.
        if (sessionController == null) {
            synchronized (this) {
                if (sessionController == null)
                    // created lazily on first use
                    sessionController = new NetworkSessionController(options.getApplication(), options, session, startupTime, logger, reporter, settingProvider, executor);
            }
        }
        return sessionController;
    }

    public final boolean shouldIntercept(String url){
        // Checked before the gateway test, which reads options, since options may still be unset
        // before initialization.
        if (state.get() != 2) {
            Log.d("Apm-NetworkMonitor", "network monitor not init\uff0c not intercept for url: " + url);
            return false;
        }
        // Empty URLs and URLs containing either gateway address, or the gateway the options set,
        // are never intercepted.
        if (TextUtils.isEmpty(url) || url.contains("https://apm-gateway.aliyuncs.com") || url.contains("https://pre-apm-gateway.aliyuncs.com")
                || url.startsWith(options.getGateway())) {
            return false;
        }

        // Read synchronously on every call, so rule changes apply to the next request without
        // restarting.
        EventRule eventRule = settingProvider.getEventRuleSync("network");
        if(eventRule instanceof NetworkEventRule){
            if (!eventRule.isEnable()) {
                logger.d("not enable network for url: " + url);
                return false;
            }

            Set<UrlSampleRule> sampleRules = ((NetworkEventRule) eventRule).urlRules;
            double sampleRate = eventRule.getSampleRate();
            // The first matching rule in HashSet iteration order wins; that order is not the JSON
            // order. With no match, the rule-wide rate is used. For example, with a global 0.1 and
            // a matching URL rule of 1.0, every such request is sampled.
            if (sampleRules != null && !sampleRules.isEmpty()) {
                for (UrlSampleRule sampleRule : sampleRules) {
                    if (matchesUrl(sampleRule.urlPattern, url)) {
                        sampleRate = sampleRule.sampleRate;
                        break;
                    }
                }
            }

            // Sampling is decided per call, so identical URLs can be intercepted on one request
            // and skipped on the next.
            if (!SampleUtils.INSTANCE.hitSample(sampleRate)) {
                logger.d("not hit sample for url: " + url);
                return false;
            }
        }
        else{
            logger.d("do not have network rule");
            return false;
        }
        return true;
    }

    /**
     * match url
     *
     * @param urlPattern  urlPattern
     * @param url        url
     * @return is match
     */
    public static boolean matchesUrl(String urlPattern, String url) {
        try {
            if (urlPattern.startsWith("/") && urlPattern.endsWith("/")) {
                Pattern pattern = Pattern.compile(urlPattern.substring(1, urlPattern.lastIndexOf('/')));
                return pattern.matcher(url).matches();
            }
            // Otherwise this is a plain substring test on both trimmed values. A null argument or
            // an invalid regex raises an exception, which yields false.
            return url.trim().contains(urlPattern.trim());
        } catch (Exception e) {
            return false;
        }
    }
}
