/*
 * Network event rule that NetworkEventRuleTransform fills in: report period in milliseconds, event
 * threshold and per-URL sample rules.
 */
package app.network;

import com.aliyun.emas.apm.settings.EventRule;

import java.util.HashSet;

public final class NetworkEventRule extends EventRule {
    public long reportPeriodicity;
    public int maxEventCount;
    public HashSet<UrlSampleRule> urlRules;
}
