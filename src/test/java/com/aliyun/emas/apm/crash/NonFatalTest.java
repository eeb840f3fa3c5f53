/*
 * Checks how recorded exceptions are batched and limited under a crash rule with reportThreshold
 * 2. One recorded throwable sends nothing; the second recorded exception sends one report holding
 * both events in order, nonfatal first. The test then records twelve urgent exceptions at once and
 * counts how many reach the gateway across all crash reports.
 */
package com.aliyun.emas.apm.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;
import com.aliyun.emas.apm.components.ComponentContainer;

import java.util.List;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NonFatalTest {

    @Test
    public void recordedExceptionsAreSentOnceTheSessionReachesTheThreshold() throws Exception {
        GatewaySupport support = new GatewaySupport("{\"crash\":{\"enable\":true,\"reportThreshold\":2}}");
        ComponentContainer container = Apm.start(support.options().addComponent(ApmCrashAnalysisComponent.class).build());
        // The recording paths read the rule as it stands: wait until it is fetched.
        GatewaySupport.awaitRule(container, "crash");
        // A null key; the first event's customAttributes must later hold no "null" entry.
        ApmCrashAnalysis.setCustomAttribute(null, "refused");
        ApmCrashAnalysis.recordNonFatal(new IllegalArgumentException("bad input"));
        GatewaySupport.idleFor(1000);
        // One event is below the threshold of 2, so nothing has been sent yet.
        assertEquals(0, support.gateway.reports("crash").size());
        ApmCrashAnalysis.recordException(new ExceptionModel("TypeError", "x is undefined", "at main.js:1", false, false));

        List<String> reports = support.awaitReports("crash", 1);
        assertEquals(1, reports.size());
        JSONArray events = new JSONObject(reports.get(0)).getJSONObject("payload").getJSONArray("events");
        assertEquals(2, events.length());
        String types = events.getJSONObject(0).getString("type") + " " + events.getJSONObject(1).getString("type");
        assertEquals("nonfatal exception", types);
        assertFalse(events.getJSONObject(0).getJSONObject("attributes").getJSONObject("customAttributes").has("null"));

        // Urgent exceptions within one minute: the tenth and later ones are dropped.
        for (int i = 0; i < 12; i++) {
            ApmCrashAnalysis.recordException(new ExceptionModel("Fatal", "urgent", "at main.js:2", true, false));
        }
        GatewaySupport.idleFor(3000);
        int urgent = 0;
        for (String report : support.gateway.reports("crash")) {
            // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one
            // equals the number of matches even when a report ends with the match.
            urgent += report.split("\"reason\":\"urgent\"", -1).length - 1;
        }
        // Twelve recorded, so three were dropped: the tenth, eleventh and twelfth.
        assertEquals(9, urgent);
    }
}
