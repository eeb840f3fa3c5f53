/*
 * Starts crash analysis with a 500 ms lag threshold and posts slow main-thread messages to check
 * which become lag reports and which become an ANR.
 */
package com.aliyun.emas.apm.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;
import com.aliyun.emas.apm.components.ComponentContainer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class AnrLagTest {

    @Test
    public void longMessageIsALagAndABlockedMainThreadAnAnr() throws Exception {
        GatewaySupport support = new GatewaySupport("{\"crash\":{\"enable\":true},"
                + "\"lag\":{\"enable\":true,\"sampleRate\":1,\"lagThreshold\":500}}");
        ComponentContainer container = Apm.start(support.options().addComponent(ApmCrashAnalysisComponent.class).build());
        GatewaySupport.awaitRule(container, "lag");
        // Lets the main looper run briefly after the rule arrives, before the slow messages are
        // posted.
        GatewaySupport.idleFor(200);

        // 100 ms is below the 500 ms threshold and 1000 ms above it, so one lag is expected;
        // asking for two makes awaitReports wait its full 15 seconds, so a second lag would be
        // caught.
        GatewaySupport.runSlowMainMessage(100);
        GatewaySupport.runSlowMainMessage(1000);
        List<String> lags = support.awaitReports("lag", 2);
        assertEquals(1, lags.size());
        JSONObject lag = new JSONObject(lags.get(0)).getJSONObject("payload");
        // The message sleeps and moves the clock by 1000 ms, so the measured cost is at least
        // that.
        assertTrue(lag.getLong("cost") >= 1000);
        assertTrue(lag.getJSONArray("stacks").toString().contains("runSlowMainMessage"));

        // Blocked past the ANR timeout: an ANR with the main thread's stack, and no lag for it.
        GatewaySupport.runSlowMainMessage(8000);
        List<String> crashes = support.awaitReports("crash", 1);
        assertEquals(1, crashes.size());
        JSONObject anr = new JSONObject(crashes.get(0)).getJSONObject("payload").getJSONArray("events").getJSONObject(0);
        assertEquals("anr", anr.getString("type"));
        assertTrue(anr.getString("trace").contains("runSlowMainMessage"));
        assertEquals(1, support.gateway.reports("lag").size());
    }
}
