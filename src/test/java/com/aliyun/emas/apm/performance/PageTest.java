/*
 * Records one page visit. An Activity goes through setup with InjectorCallbacks registered, a
 * named span wraps sixty 16 ms frame steps, and four frame-metrics reports arrive before the
 * activity pauses and stops. The report names the page by the activity's class, lists the
 * lifecycle stages, render and the span, and has fps near 60 with jank counts taken from the frame
 * metrics.
 */
package com.aliyun.emas.apm.performance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;

import android.app.Activity;
import android.os.Looper;
import android.view.FrameMetrics;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.FrameMetricsBuilder;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class PageTest {

    @Test
    public void pageVisitIsReportedWithSpanRenderAndFrames() throws Exception {
        ShadowChoreographer.setPaused(true);
        GatewaySupport support = new GatewaySupport("{\"page\":{\"enable\":true}}");
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new InjectorCallbacks());
        Apm.start(support.options().addComponent(ApmPerformanceComponent.class).build());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        PageAnalysis.startSpan(activity, "feed");
        // Sixty 16 ms steps with the choreographer paused give about one frame per step, so fps
        // comes out near 60 and frameCount above 50.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        PageAnalysis.endSpan(activity, "feed");
        // Draw times of 10, 20, 40 and 800 ms: three exceed 16 ms, two exceed 33 ms and one
        // exceeds 700 ms, which are the counts asserted below.
        for (long millis : new long[]{10, 20, 40, 800}) {
            shadowOf(activity.getWindow()).reportOnFrameMetricsAvailable(
                    new FrameMetricsBuilder().setMetric(FrameMetrics.DRAW_DURATION, millis * 1_000_000).build());
        }
        // The page is persisted on the SDK's executor when it pauses; let that land before the
        // background switch closes the page session.
        controller.pause();
        GatewaySupport.idleFor(300);
        controller.stop();

        List<String> reports = support.awaitReports("page", 1);
        assertEquals(1, reports.size());
        JSONObject page = new JSONObject(reports.get(0)).getJSONObject("payload").getJSONArray("events").getJSONObject(0);
        assertEquals(Activity.class.getName(), page.getJSONObject("attributes").getString("pageName"));
        String spans = "";
        JSONArray subtraces = page.getJSONArray("subtraces");
        for (int i = 0; i < subtraces.length(); i++) {
            spans += subtraces.getJSONObject(i).getString("name") + " ";
        }
        assertEquals("onCreate onStart onResume render feed ", spans);
        JSONObject frames = page.getJSONObject("metrics");
        assertEquals(60.0, frames.getDouble("fps"), 0.5);
        // The jank counts come from the window's frame metrics, not from the frames counted during
        // the span.
        assertTrue(frames.getInt("frameCount") > 50);
        assertEquals(3, frames.getInt("over16ms"));
        assertEquals(2, frames.getInt("over33ms"));
        assertEquals(1, frames.getInt("over700ms"));
    }
}
