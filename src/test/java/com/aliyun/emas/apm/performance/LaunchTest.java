/*
 * Runs a cold launch through the instrumentation hooks. ApplicationInjector marks the
 * application's onCreate, InjectorCallbacks forwards the activity lifecycle, and a custom span and
 * a built-in stage are added in between. The report must be a cold launch (launchType 2) whose
 * subtraces list the stages in order, with the added ones between appCreate and the activity
 * stages.
 */
package com.aliyun.emas.apm.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;

import android.app.Activity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void coldLaunchThroughTheHooksIsReportedWithItsStages() throws Exception {
        // Frames run only when the test moves the clock: the frame counter posts one callback a frame.
        ShadowChoreographer.setPaused(true);
        GatewaySupport support = new GatewaySupport("{\"startup\":{\"enable\":true}}");
        // Registered before the activity is built, so its Pre and Post hooks fire during setup.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new InjectorCallbacks());
        // onCreateStart comes before Apm.start, so the appCreate stage covers the SDK's own start.
        ApplicationInjector.onCreateStart();
        Apm.start(support.options().addComponent(ApmPerformanceComponent.class).build());
        LaunchAnalysis.startSpan("loadConfig");
        LaunchAnalysis.endSpan("loadConfig");
        // A built-in stage takes explicit start and end values and is listed after the span in the
        // subtraces.
        CrossPlatformLaunchAnalysis.addBuiltInStage("engine", 10, 20);
        ApplicationInjector.onCreateEnd();
        Robolectric.buildActivity(Activity.class).setup();

        List<String> reports = support.awaitReports("startup", 1);
        assertEquals(1, reports.size());
        JSONObject launch = new JSONObject(reports.get(0)).getJSONObject("payload").getJSONArray("events").getJSONObject(0);
        assertEquals(2, launch.getJSONObject("attributes").getInt("launchType"));
        assertTrue(launch.getLong("endTime") >= launch.getLong("startTime"));
        JSONArray stages = launch.getJSONArray("subtraces");
        String names = "";
        for (int i = 0; i < stages.length(); i++) {
            names += stages.getJSONObject(i).getString("name") + " ";
        }
        assertEquals("appCreate loadConfig engine activityCreate activityStart activityResume ", names);
    }
}
