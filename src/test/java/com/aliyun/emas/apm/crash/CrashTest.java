/*
 * Crashes a worker thread after setting user data and a breadcrumb, then checks the crash report's
 * contents and that the handler set before start still receives the exception.
 */
package com.aliyun.emas.apm.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    @Test
    public void uncaughtExceptionIsReportedWithUserDataAndBreadcrumbs() throws Exception {
        GatewaySupport support = new GatewaySupport("{\"crash\":{\"enable\":true}}");
        AtomicReference<Throwable> previous = new AtomicReference<>();
        // Installed before Apm.start so the test can see that the SDK's handling passes the
        // throwable on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> previous.set(throwable));
        Apm.start(support.options().addComponent(ApmCrashAnalysisComponent.class).build());
        ApmCrashAnalysis.setUserIdentifier("u-1");
        ApmCrashAnalysis.setUserName("Ann");
        ApmCrashAnalysis.setCustomAttribute("plan", "gold");
        ApmCrashAnalysis.recordSessionEvent("opened cart");
        // A breadcrumb still queued when a crash is being handled is dropped: wait until it is written.
        FileStore files = new FileStore(RuntimeEnvironment.getApplication());
        // Scans every session until one has a breadcrumbs.log, idling the main looper between
        // checks.
        while (files.listSessionIds().stream().noneMatch(id -> files.getSessionFile(id, "breadcrumbs.log").exists())) {
            GatewaySupport.idleFor(20);
        }

        IllegalStateException boom = new IllegalStateException("boom");
        Thread crashing = new Thread(() -> {
            throw boom;
        }, "worker");
        crashing.start();
        // Keeps the main looper running while the worker's uncaught exception is handled, joining
        // in 20 ms steps until the thread ends.
        while (crashing.isAlive()) {
            GatewaySupport.idle();
            crashing.join(20);
        }

        List<String> reports = support.awaitReports("crash", 1);
        assertEquals(1, reports.size());
        JSONObject event = new JSONObject(reports.get(0)).getJSONObject("payload").getJSONArray("events").getJSONObject(0);
        assertEquals("crash", event.getString("type"));
        // The thread name "worker" given above must be recorded, and the exception's class name as
        // name.
        assertEquals("worker", event.getString("thread"));
        assertEquals(IllegalStateException.class.getName(), event.getString("name"));
        JSONObject attributes = event.getJSONObject("attributes");
        assertEquals("u-1", attributes.getString("userId"));
        assertEquals("Ann", attributes.getString("userName"));
        assertEquals("gold", attributes.getJSONObject("customAttributes").getString("plan"));
        // The breadcrumb written before the crash is the first entry.
        assertEquals("opened cart", event.getJSONArray("breadcrumbs").getJSONObject(0).getString("event"));
        // The earlier handler must receive the very same throwable object.
        assertSame(boom, previous.get());
    }
}
