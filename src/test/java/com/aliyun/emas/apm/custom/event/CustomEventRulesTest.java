/*
 * Checks which custom events are kept before they count toward the record threshold of 2. Of the
 * first five events, only the first survives: a name longer than the limit, too many attributes, a
 * name absent from the rule and a name sampled at rate 0 are all dropped. The report therefore
 * comes only after a sixth event, and it holds attribute values 1 and 2.
 */
package com.aliyun.emas.apm.custom.event;

import static org.junit.Assert.assertEquals;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomEventRulesTest {

    @Test
    public void invalidUnnamedAndSampledOutEventsAreNotStored() throws Exception {
        GatewaySupport support = new GatewaySupport("{\"customEvent\":{\"enable\":true,\"recordThreshold\":2,"
                + "\"events\":[{\"eventName\":\"keep\",\"sampleRate\":1},{\"eventName\":\"drop\",\"sampleRate\":0}]}}");
        Apm.start(support.options().addComponent(ApmCustomEventComponent.class).build());
        Map<String, String> tooMany = new HashMap<>();
        // i runs to MAX_RECORD_LIMIT inclusive, so the map has one entry more than the limit.
        for (int i = 0; i <= EventConstants.MAX_RECORD_LIMIT; i++) {
            tooMany.put("k" + i, "v");
        }
        // Begins with the allowed name keep but is MAX_RECORD_LIMIT characters longer.
        String longName = "keep" + new String(new char[EventConstants.MAX_RECORD_LIMIT]).replace('\0', 'x');

        ApmCustomEvent.addEvent("keep", Collections.singletonMap("n", "1"), null);
        ApmCustomEvent.addEvent(longName, null, null);
        ApmCustomEvent.addEvent("keep", tooMany, null);
        ApmCustomEvent.addEvent("unnamed", null, null);
        ApmCustomEvent.addEvent("drop", null, null);
        // Idle, sleep and idle again so the earlier events are handled before the last one is
        // added.
        GatewaySupport.idle();
        Thread.sleep(500);
        GatewaySupport.idle();
        ApmCustomEvent.addEvent("keep", Collections.singletonMap("n", "2"), null);

        List<String> reports = support.awaitReports("customEvent", 1);
        JSONArray events = new JSONObject(reports.get(0)).getJSONObject("payload").getJSONArray("events");
        assertEquals(2, events.length());
        assertEquals("1", events.getJSONObject(0).getJSONObject("customAttributes").getString("n"));
        assertEquals("2", events.getJSONObject(1).getJSONObject("customAttributes").getString("n"));
    }
}
