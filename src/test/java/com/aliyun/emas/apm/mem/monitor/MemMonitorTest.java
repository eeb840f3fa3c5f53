/*
 * Drives a manual heap analysis end to end. With the mem rule fetched at sample rate 1,
 * triggerAnalysis dumps the heap, analyses it and sends one mem_alloc report whose first leak is a
 * large object with a reference path. Afterwards no session directory is left, and the report file
 * is removed once the gateway has taken it.
 */
package com.aliyun.emas.apm.mem.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;
import com.aliyun.emas.apm.components.ComponentContainer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MemMonitorTest {

    @Test
    public void manualTriggerDumpsTheHeapAndReportsItsLargeObject() throws Exception {
        GatewaySupport support = new GatewaySupport("{\"mem\":{\"enable\":true,\"sampleRate\":1}}");
        ComponentContainer container = Apm.start(support.options().addComponent(ApmMemMonitorComponent.class).build());
        GatewaySupport.awaitRule(container, "mem");

        MemMonitor.get().triggerAnalysis();

        List<String> reports = support.awaitReports("mem_alloc", 1);
        assertEquals(1, reports.size());
        JSONObject report = new JSONObject(reports.get(0));
        JSONObject payload = report.getJSONObject("payload");
        assertEquals("java_alloc", payload.getString("type"));
        JSONObject leak = payload.getJSONArray("leaks").getJSONObject(0);
        // 2097152 bytes is 2 × 1024 × 1024; the reason string is passed as the assertion message
        // so that a mismatch shows it.
        assertTrue(leak.getString("leakReason"), leak.getString("leakReason").contains("Large object used 2097152 bytes"));
        assertTrue(leak.getJSONArray("referencePath").length() > 0);
        JSONArray internalKeys = payload.getJSONArray("internalKeys");
        // hprofSize is the second-to-last internal key.
        assertEquals("hprofSize", internalKeys.getJSONObject(internalKeys.length() - 2).getString("key"));
        assertEquals("ApmMemMonitor", report.getJSONObject("sdk").getString("name"));
        MemFileStore store = new MemFileStore(RuntimeEnvironment.getApplication());
        // The analysis session is already gone by the time the report has arrived.
        assertTrue(store.listSessionIds().isEmpty());
        // The sent report is deleted once the gateway has taken it.
        for (int i = 0; i < 100 && store.getReportDir().list().length > 0; i++) {
            GatewaySupport.idleFor(50);
        }
        assertEquals(0, store.getReportDir().list().length);
    }
}
