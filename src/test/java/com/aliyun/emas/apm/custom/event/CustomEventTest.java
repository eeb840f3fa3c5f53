/*
 * Checks that an event added before Apm.start is kept and reported together with one added after
 * it, once the record threshold of 2 is reached. The report carries both: one with
 * customAttributes and one with customMetrics.
 */
package com.aliyun.emas.apm.custom.event;

import static org.junit.Assert.assertEquals;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomEventTest {

    @Test
    public void eventsAddedBeforeAndAfterStartAreReported() throws Exception {
        GatewaySupport support = new GatewaySupport("{\"customEvent\":{\"enable\":true,\"recordThreshold\":2,"
                + "\"events\":[{\"eventName\":\"buy\",\"sampleRate\":1}]}}");
        // Added before the SDK starts; the assertions below show it still reaches the report.
        ApmCustomEvent.addEvent("buy", Collections.singletonMap("when", "before"), null);
        Apm.start(support.options().addComponent(ApmCustomEventComponent.class).build());
        ApmCustomEvent.addEvent("buy", null, Collections.singletonMap("price", 9.5));

        List<String> reports = support.awaitReports("customEvent", 1);
        assertEquals(1, reports.size());
        JSONArray events = new JSONObject(reports.get(0)).getJSONObject("payload").getJSONArray("events");
        assertEquals(2, events.length());
        // The two events are persisted on the executor, in either order.
        JSONObject before = events.getJSONObject(0).has("customAttributes") ? events.getJSONObject(0) : events.getJSONObject(1);
        JSONObject after = before == events.getJSONObject(0) ? events.getJSONObject(1) : events.getJSONObject(0);
        assertEquals("before", before.getJSONObject("customAttributes").getString("when"));
        assertEquals(9.5, after.getJSONObject("customMetrics").getDouble("price"), 0);
    }
}
