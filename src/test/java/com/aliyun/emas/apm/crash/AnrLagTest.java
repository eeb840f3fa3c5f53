package com.aliyun.emas.apm.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.util.Printer;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import tasks.ReportTask;

@RunWith(RobolectricTestRunner.class)
public class AnrLagTest {

    /**
     * Runs a message on the main thread for the given time, with the main looper's message logging
     * around it as Looper.loop writes it on a device (Robolectric's looper does not), and the
     * emulated clock moved by that time.
     */
    private static void blockMainThread(long millis) {
        Printer logging = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        new Handler(Looper.getMainLooper()).post(() -> {
            logging.println(">>>>> Dispatching to main: " + millis);
            ShadowSystemClock.advanceBy(Duration.ofMillis(millis / 2));
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(millis - millis / 2));
            logging.println("<<<<< Finished to main: " + millis);
        });
        GatewaySupport.idle();
    }

    @Test
    public void longMessageIsALagAndABlockedMainThreadAnAnr() throws Exception {
        GatewaySupport support = new GatewaySupport("{\"crash\":{\"enable\":true},"
                + "\"lag\":{\"enable\":true,\"sampleRate\":1,\"lagThreshold\":500}}");
        ComponentContainer container = Apm.start(support.options().addComponent(ApmCrashAnalysisComponent.class).build());
        ReportTask<EventRule> rule = container.get(SettingProvider.class).getEventRuleAsync("lag");
        while (!rule.isComplete()) {
            GatewaySupport.idleFor(20);
        }
        GatewaySupport.idleFor(200);

        blockMainThread(100);
        blockMainThread(1000);
        List<String> lags = support.awaitReports("lag", 2);
        assertEquals(1, lags.size());
        JSONObject lag = new JSONObject(lags.get(0)).getJSONObject("payload");
        assertTrue(lag.getLong("cost") >= 1000);
        assertTrue(lag.getJSONArray("stacks").toString().contains("blockMainThread"));

        // Blocked past the ANR timeout: an ANR with the main thread's stack, and no lag for it.
        blockMainThread(8000);
        List<String> crashes = support.awaitReports("crash", 1);
        assertEquals(1, crashes.size());
        JSONObject anr = new JSONObject(crashes.get(0)).getJSONObject("payload").getJSONArray("events").getJSONObject(0);
        assertEquals("anr", anr.getString("type"));
        assertTrue(anr.getString("trace").contains("blockMainThread"));
        assertEquals(1, support.gateway.reports("lag").size());
    }
}
