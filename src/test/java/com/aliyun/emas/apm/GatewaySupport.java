package com.aliyun.emas.apm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import gateway.GatewayStub;

import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stub gateway with the given rules and the SDK against it; waits for reports while
 * the main looper runs.
 */
public final class GatewaySupport {
    public final GatewayStub gateway;
    public final String address;

    public GatewaySupport(String rulesJson) throws IOException {
        File dir = Files.createTempDirectory("gateway").toFile();
        File rules = new File(dir, "rules.json");
        Files.write(rules.toPath(), rulesJson.getBytes(StandardCharsets.UTF_8));
        gateway = new GatewayStub(rules, new File(dir, "reports"));
        address = gateway.start(0);
    }

    public ApmOptions.Builder options() {
        return new ApmOptions.Builder().setApplication(RuntimeEnvironment.getApplication())
                .setAppKey("test-key").setGateway(address);
    }

    public List<String> awaitReports(String eventId, int count) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        List<String> found = gateway.reports(eventId);
        while (found.size() < count && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(20);
            found = gateway.reports(eventId);
        }
        return found;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper run for the given time, as an app's would while nothing is reported.
     */
    public static void idleFor(long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(20);
        }
    }
}
