/*
 * Drives ActivityListenerGroup directly with chosen timestamps to check how launches are
 * classified. The first create, start and resume make a cold launch (launchType 2). A restart 20 s
 * after stopping reports nothing, while one 31 s after stopping is a hot launch (launchType 3)
 * that ends at its resume. After the activity is destroyed, the next launch ends at the time given
 * to endColdLaunch and is flagged customLaunchEnd. The reports are matched by their start offset
 * from t.
 */
package com.aliyun.emas.apm.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class LaunchRulesTest {

    @Test
    public void hotLaunchAfterThirtySecondsWarmReturnBeforeCustomEndAndLongNames() throws Exception {
        // The choreographer is paused as in the other launch tests, so only the explicit
        // timestamps below drive the launches.
        ShadowChoreographer.setPaused(true);
        GatewaySupport support = new GatewaySupport("{\"startup\":{\"enable\":true}}");
        Apm.start(support.options().addComponent(ApmPerformanceComponent.class).build());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityListenerGroup group = ActivityListenerGroup.getInstance();
        long t = System.currentTimeMillis();

        group.onActivityPreCreated(activity, t);
        group.onActivityPostStarted(activity, t + 1);
        group.onActivityPostResumed(activity, t + 2);
        // Back after 20 s: a warm return, no launch.
        group.onActivityPostStopped(activity, t + 10);
        // 20,000 ms between post-stopped at t + 10 and pre-restarted at t + 20,010.
        group.onActivityPreRestarted(activity, t + 20_010);
        group.onActivityPostStarted(activity, t + 20_011);
        group.onActivityPostResumed(activity, t + 20_012);
        // Back after 31 s: a hot launch.
        group.onActivityPostStopped(activity, t + 30_000);
        // 31,000 ms after stopping at t + 30,000.
        group.onActivityPreRestarted(activity, t + 61_000);
        group.onActivityPostStarted(activity, t + 61_001);
        group.onActivityPostResumed(activity, t + 61_100);
        // All activities gone, then a cold launch that the app ends itself.
        group.onActivityPostStopped(activity, t + 70_000);
        group.onActivityPostDestroyed(activity, t + 70_001);
        // Set before the create, so this launch ends at endColdLaunch's t + 100,500 and not at the
        // resume at t + 100,010.
        CrossPlatformLaunchAnalysis.setCustomColdLaunchEndTime(true);
        group.onActivityPreCreated(activity, t + 100_000);
        // A 65-character span name; the report must not carry it, which the check for a run of s
        // characters confirms.
        LaunchAnalysis.startSpan(new String(new char[65]).replace('\0', 's'));
        group.onActivityPostStarted(activity, t + 100_001);
        group.onActivityPostResumed(activity, t + 100_010);
        CrossPlatformLaunchAnalysis.endColdLaunch(t + 100_500);

        support.awaitReports("startup", 3);
        // The warm return reports nothing: no fourth launch follows.
        GatewaySupport.idleFor(1000);
        List<String> reports = support.gateway.reports("startup");
        assertEquals(3, reports.size());
        Map<Long, JSONObject> launchesByStart = new HashMap<>();
        for (String report : reports) {
            JSONObject launch = new JSONObject(report).getJSONObject("payload").getJSONArray("events").getJSONObject(0);
            // The keys are start times relative to t (0, 61,000 and 100,000), so the hot launch
            // starts at its pre-restart, not at the stop.
            launchesByStart.put(launch.getLong("startTime") - t, launch);
        }
        assertEquals(2, launchesByStart.get(0L).getJSONObject("attributes").getInt("launchType"));
        JSONObject hot = launchesByStart.get(61_000L);
        assertEquals(3, hot.getJSONObject("attributes").getInt("launchType"));
        assertEquals(t + 61_100, hot.getLong("endTime"));
        JSONObject custom = launchesByStart.get(100_000L);
        assertEquals(t + 100_500, custom.getLong("endTime"));
        assertEquals(true, custom.getJSONObject("attributes").getBoolean("customLaunchEnd"));
        assertFalse(custom.toString().contains("sssssssss"));
    }
}
