/*
 * Checks start-up end to end and two pieces on their own. The first test starts the SDK with a
 * custom-event rule served by the stub gateway, waits for the rule, then sends a report and reads
 * it back from the gateway. The second shows that a component whose required dependency no
 * registrar provides is refused, and the third that the reporter passes a background switch to its
 * triggers.
 */
package com.aliyun.emas.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aliyun.emas.apm.components.Component;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.components.ComponentRuntime;
import com.aliyun.emas.apm.components.Dependency;
import com.aliyun.emas.apm.custom.event.ApmCustomEvent;
import com.aliyun.emas.apm.custom.event.ApmCustomEventComponent;
import com.aliyun.emas.apm.custom.event.CustomEventRule;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.ApmReporter;
import com.aliyun.emas.apm.report.ReportData;
import com.aliyun.emas.apm.report.ReportTrigger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.report.Sdk;
import com.aliyun.emas.apm.report.TriggerType;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;

import android.app.Activity;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApmStartTest {

    @Test
    public void startBuildsEagerComponentsFetchesRulesAndReports() throws Exception {
        GatewaySupport support = new GatewaySupport(
                "{\"customEvent\":{\"enable\":true,\"events\":[{\"eventName\":\"buy\",\"sampleRate\":1}]}}");
        ComponentContainer container = Apm.start(support.options().addComponent(ApmCustomEventComponent.class).build());

        assertNotNull(container.get(ApmCustomEvent.class));
        // The rule may still be in flight, in which case getResult gives null and the loop below
        // polls every 20 ms for up to 10 seconds.
        EventRule rule = container.get(SettingProvider.class).getEventRuleAsync("customEvent").getResult();
        long deadline = System.currentTimeMillis() + 10000;
        while (rule == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            rule = container.get(SettingProvider.class).getEventRuleSync("customEvent");
        }
        assertTrue(rule instanceof CustomEventRule);
        assertTrue(((CustomEventRule) rule).getEventConfigs().containsKey("buy"));

        ReportData data = new ReportData("probe", 1L, null, new JSONObject().put("k", "v"), new Sdk("1", "t"),
                null, 1f, "s1", null, null, null, false, null);
        // The gateway files the report under its event id "probe", and the payload's k=v must
        // survive the round trip.
        container.get(Reporter.class).report(data);
        List<String> received = support.awaitReports("probe", 1);
        assertEquals(1, received.size());
        assertEquals("v", new JSONObject(received.get(0)).getJSONObject("payload").getString("k"));
    }

    @Test
    public void missingRequiredDependencyIsRefused() {
        try {
            // The runtime gets no ready-made components and one registrar whose single String
            // component requires Logger; nothing provides Logger, so building it must throw
            // IllegalStateException naming the missing class.
            new ComponentRuntime(Collections.emptyList(), Collections.singletonList(() -> Collections.singletonList(
                    Component.builder(String.class).add(Dependency.required(Logger.class)).factory(c -> "x").build())));
            fail();
        } catch (IllegalStateException expected) {
            assertTrue(expected.getMessage().contains(Logger.class.getName()));
        }
    }

    @Test
    public void triggerFiresOnBackgroundSwitch() throws Exception {
        // The test checks only that the trigger fires, not any upload to this address.
        ApmReporter reporter = new ApmReporter("http://127.0.0.1:1", "k", Executors.newScheduledThreadPool(1), new Logger("t"));
        CountDownLatch fired = new CountDownLatch(1);
        reporter.addReportTrigger(new ReportTrigger() {
            @Override
            public void onReportTrigger(TriggerType triggerType) {
                // Other trigger types are passed over, so only the background switch releases the
                // latch.
                if (triggerType == TriggerType.SWITCHING_BG) {
                    fired.countDown();
                }
            }

            @Override
            public String name() {
                return "probe";
            }
        });
        reporter.onBackground(Robolectric.buildActivity(Activity.class).get());
        // Waits up to 5 seconds for onBackground to reach the trigger, which may happen on another
        // thread.
        assertTrue(fired.await(5, TimeUnit.SECONDS));
    }
}
