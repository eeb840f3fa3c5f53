/*
 * Checks that a crash event stored by a previous run is sent at start-up, and that a non-fatal
 * exception sampled out by customSampleRate 0 is not.
 */
package com.aliyun.emas.apm.crash;

import static org.junit.Assert.assertEquals;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class CrashRulesTest {

    @Test
    public void previousRunIsSentAtStartAndSampledOutExceptionIsNot() throws Exception {
        FileStore previousRun = new FileStore(RuntimeEnvironment.getApplication());
        // Writes an event file under session id "0000000000001000old" before the SDK starts, as a
        // previous run would have left it.
        Files.write(previousRun.getSessionFile("0000000000001000old", "event_1000_1").toPath(),
                "{\"type\":\"nonfatal\",\"time\":1000}".getBytes(StandardCharsets.UTF_8));
        GatewaySupport support = new GatewaySupport("{\"crash\":{\"enable\":true,\"customSampleRate\":0}}");
        ComponentContainer container = Apm.start(support.options().addComponent(ApmCrashAnalysisComponent.class).build());
        GatewaySupport.awaitRule(container, "crash");
        ApmCrashAnalysis.recordNonFatal(new IllegalStateException("sampled out"));

        List<String> reports = support.awaitReports("crash", 1);
        // awaitReports returns as soon as one report exists, so this extra second gives a
        // sampled-in non-fatal time to arrive and break the count.
        GatewaySupport.idleFor(1000);
        assertEquals(1, support.gateway.reports("crash").size());
        JSONObject report = new JSONObject(reports.get(0));
        // The one report must be the stored event, not the new exception.
        assertEquals("0000000000001000old", report.getString("sessionId"));
        assertEquals(1000, report.getJSONObject("payload").getJSONArray("events").getJSONObject(0).getLong("time"));
    }
}
