/*
 * Checks three network-rule paths without a gateway: that an empty app key leaves the monitor off,
 * how URL patterns are matched, and how a rule's enable flag and period drive the report trigger.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.Qualified;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.networkmonitor.NetworkMonitorRegistrar;
import com.aliyun.emas.apm.report.ReportData;
import com.aliyun.emas.apm.report.ReportTrigger;
import com.aliyun.emas.apm.report.Reporter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tasks.ReportTask;

@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    @Test
    public void emptyAppKeyLeavesTheMonitorOff() {
        ApmOptions options = new ApmOptions.Builder().setApplication(RuntimeEnvironment.getApplication()).setAppKey("").build();
        Map<Class<?>, Object> components = new HashMap<>();
        components.put(Logger.class, new Logger("test"));
        components.put(ApmOptions.class, options);
        // The hand-made container serves only the Logger and the options from the map; any other
        // type, and any qualified lookup, yields null.
        new NetworkMonitorRegistrar().createMonitor(new ComponentContainer() {
            @SuppressWarnings("unchecked")
            public <T> T get(Class<T> type) {
                return (T) components.get(type);
            }

            public <T> T get(Qualified<T> type) {
                return null;
            }
        });
        assertEquals(0, NetworkMonitorHolder.monitor.state.get());
        assertFalse(NetworkMonitorHolder.monitor.shouldIntercept("http://h/api/1"));
    }

    @Test
    public void urlRulesMatchAsRegexBetweenSlashesElseAsSubstring() {
        assertTrue(NetworkMonitor.matchesUrl("/https?://h/api/\\d+/", "http://h/api/42"));
        assertFalse(NetworkMonitor.matchesUrl("/api/", "http://h/api/42"));
        // Otherwise the pattern is looked for as a substring with the spaces around it dropped,
        // since " api/ " itself does not occur in the URL.
        assertTrue(NetworkMonitor.matchesUrl(" api/ ", "http://h/api/42"));
        assertFalse(NetworkMonitor.matchesUrl("other", "http://h/api/42"));
    }

    @Test
    public void triggerTakesTheRulePeriodAndIsRemovedWhenDisabled() throws Exception {
        Map<ReportTrigger, Long> triggers = new HashMap<>();
        NetworkMonitor monitor = new NetworkMonitor();
        // The stub reporter records each trigger with its delay, 0 when none is given, so the test
        // can read the period back and see removal.
        monitor.reporter = new Reporter() {
            public ReportTask report(ReportData reportData) {
                return null;
            }

            public ReportData reportSync(ReportData reportData) {
                return reportData;
            }

            public void addReportTrigger(ReportTrigger reportTrigger) {
                triggers.put(reportTrigger, 0L);
            }

            public void addReportTrigger(ReportTrigger reportTrigger, long triggerDelay) {
                triggers.put(reportTrigger, triggerDelay);
            }

            public void removeReportTrigger(ReportTrigger reportTrigger) {
                triggers.remove(reportTrigger);
            }
        };
        NetworkEventRule rule = (NetworkEventRule) new NetworkEventRuleTransform()
                .transformRule(new JSONObject("{\"reportPeriodicity\":5000,\"urlList\":[{\"url\":\"a\",\"sampleRate\":0.5},{\"url\":\"b\"}]}"));
        rule.setEnable(true);
        monitor.updateReportTrigger(rule);
        assertEquals(Long.valueOf(5000), triggers.get(monitor.reportTrigger));
        // Only one of the two URL entries comes through the transform.
        assertEquals(1, rule.urlRules.size());

        // Disabling the same rule must remove the trigger added above, leaving the map empty.
        rule.setEnable(false);
        monitor.updateReportTrigger(rule);
        assertTrue(triggers.isEmpty());
    }
}
