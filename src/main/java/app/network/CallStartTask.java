/*
 * Decides whether a new HttpURLConnection call is sampled and, if it is, starts its trace. The
 * sample rate comes from the network EventRule of the shared NetworkMonitor. When that rule is a
 * NetworkEventRule, the first UrlSampleRule whose pattern matches the host replaces the rule's own
 * rate. A rate of zero or below, or a rule of another type, leaves the call untracked, so later
 * tasks for it find no trace and do nothing.
 */
package app.network;

import app.log.DebugLog;

import com.aliyun.emas.apm.settings.EventRule;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Set;

/**
 * Runnable for the task in call:
 * <p>callStart</p>
 */
public final class CallStartTask implements Runnable {
    public final HttpCallTracker monitor;
    public final Object connection;
    public final String host;
    public final long timestamp;
    public final String method;

    public CallStartTask(HttpCallTracker monitor, HttpURLConnection connection, String host, long timestamp, String method) {
        this.monitor = monitor;
        this.connection = connection;
        this.host = host;
        this.timestamp = timestamp;
        this.method = method;
    }

    @Override
    public void run() {
        Object connection = this.connection;
        DebugLog.d("callStart: call = " + connection.toString());
        NetworkMonitor monitor = NetworkMonitorHolder.monitor;
        String host = this.host;
        EventRule eventRule = monitor.settingProvider.getEventRuleSync("network");
        double sampleRate;
        if (eventRule instanceof NetworkEventRule) {
            Set hostRules = ((NetworkEventRule) eventRule).urlRules;
            sampleRate = eventRule.getSampleRate();
            if (hostRules != null && !hostRules.isEmpty()) {
                // The first matching host rule overrides the rule's default rate
                Iterator iterator = hostRules.iterator();
                while (iterator.hasNext()) {
                    UrlSampleRule rule = (UrlSampleRule) iterator.next();
                    if (NetworkMonitor.matchesUrl(rule.urlPattern, host)) {
                        sampleRate = rule.sampleRate;
                        break;
                    }
                }
            }
        } else {
            sampleRate = 0.0;
        }
        // For example, a default rate of 0.1 with a matching host rule of 0.0 skips the call,
        // while no matching rule keeps 0.1.
        if (sampleRate <= 0.0) {
            return;
        }
        final RequestTrace trace = new RequestTrace(sampleRate);
        trace.method = this.method;
        trace.networkLibrary = "httpurlconnection";
        long timestamp = this.timestamp;
        trace.fetchStart = timestamp;
        trace.lastTimestamp = timestamp;
        trace.url = host;
        trace.addEvent(new TimedEvent(timestamp, "fetS"));
        // Only sampled calls enter the map, and every later task finds them through a
        // ConnectionKey on the same connection.
        this.monitor.calls.put(new ConnectionKey(this.connection), trace);
        // compareAndSet lets only the task that flips scheduled from false post cleanupTask, to
        // run 300000 ms (five minutes) later.
        if (!this.monitor.scheduled.compareAndSet(false, true)) {
            return;
        }
        NetworkMonitorThread.holder.handler.postDelayed(this.monitor.cleanupTask, 300000L);
    }
}
