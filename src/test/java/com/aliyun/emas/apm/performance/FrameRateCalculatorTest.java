package com.aliyun.emas.apm.performance;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class FrameRateCalculatorTest {

    @Test
    public void fpsIsNormalisedTo60HzAndCapped() throws Exception {
        // 8_333_333 ns is one frame at 120 Hz, and 16_666_667 ns is one frame at 60 Hz.
        FrameRateCalculator at120Hz = new FrameRateCalculator(8_333_333, 8_333_333);
        for (int i = 0; i < 100; i++) {
            // A 10 ms frame is 100 fps, and 100 × 60 / 120 = 50 on the 60 Hz scale.
            at120Hz.recordFrame(0, 10_000_000);
        }
        // 100 fps on a 120 Hz screen is 50 on the 60 Hz scale.
        assertEquals(50.0, at120Hz.summarize(null).toJson().getDouble("fps"), 0.01);

        // 100 fps on a 60 Hz screen is capped at 60; a frame time of 0 is skipped.
        FrameRateCalculator at60Hz = new FrameRateCalculator(16_666_667, 16_666_667);
        at60Hz.recordFrame(0, 10_000_000);
        at60Hz.recordFrame(0, 10_000_000);
        at60Hz.recordFrame(0, 0);
        JSONObject own = at60Hz.summarize(null).toJson();
        assertEquals(60.0, own.getDouble("fps"), 0);
        assertEquals(2, own.getInt("frameCount"));
        // Frames of 10 ms are not over 16 ms.
        assertEquals(0, own.getInt("over16ms"));
        // Counts from the window's frame metrics replace the calculator's own.
        JSONObject fromMetrics = at60Hz.summarize(new FrameRateCalculator.JankCounts(5, 4, 3)).toJson();
        // The three counts map, in order, to over16ms, over33ms and over700ms.
        assertEquals("[5,4,3]", "[" + fromMetrics.getInt("over16ms") + "," + fromMetrics.getInt("over33ms")
                + "," + fromMetrics.getInt("over700ms") + "]");
    }
}
