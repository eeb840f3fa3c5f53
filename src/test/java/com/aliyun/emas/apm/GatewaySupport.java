package com.aliyun.emas.apm;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.util.Printer;

import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.settings.EventRule;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import gateway.GatewayStub;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import tasks.ReportTask;

/**
 * Starts the stub gateway with the given rules and the SDK against it; waits for reports while
 * the main looper runs.
 */
public final class GatewaySupport {
    public final GatewayStub gateway;
    public final String address;

    public GatewaySupport(String rulesJson) throws IOException {
        // Each instance gets its own temp directory, so rules and stored reports stay apart
        // between tests.
        File dir = Files.createTempDirectory("gateway").toFile();
        File rules = new File(dir, "rules.json");
        Files.write(rules.toPath(), rulesJson.getBytes(StandardCharsets.UTF_8));
        gateway = new GatewayStub(rules, new File(dir, "reports"));
        // Port 0 picks a free port; the returned address is where the SDK is pointed.
        address = gateway.start(0);
    }

    public ApmOptions.Builder options() {
        return new ApmOptions.Builder().setApplication(RuntimeEnvironment.getApplication())
                .setAppKey("test-key").setGateway(address);
    }

    public List<String> awaitReports(String eventId, int count) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        List<String> found = gateway.reports(eventId);
        // After 15 s it returns whatever has arrived, possibly fewer than count; callers assert
        // the size.
        while (found.size() < count && System.currentTimeMillis() < deadline) {
            // Keeps the main looper running between polls, so main-thread work the SDK posts can
            // run.
            idleFor(20);
            found = gateway.reports(eventId);
        }
        return found;
    }

    public static void idle() {
        // Runs every message already due on the main looper, on the calling thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits, with the main looper running, until the rule under key has been fetched.
     */
    public static void awaitRule(ComponentContainer container, String key) throws InterruptedException {
        ReportTask<EventRule> rule = container.get(SettingProvider.class).getEventRuleAsync(key);
        // No timeout: this loops until the rule task completes.
        while (!rule.isComplete()) {
            idleFor(20);
        }
    }

    /**
     * Runs a message on the main thread for the given time, with the main looper's message logging
     * around it as Looper.loop writes it on a device (Robolectric's looper does not), and the
     * emulated clock moved by that time.
     */
    public static void runSlowMainMessage(long millis) {
        // A printer must already be set on the main looper, or println below throws
        // NullPointerException.
        Printer logging = ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging");
        new Handler(Looper.getMainLooper()).post(() -> {
            logging.println(">>>>> Dispatching to main: " + millis);
            // The clock moves half before and half after the real sleep: 101 ms splits into 50 and
            // 51, and the total always equals millis.
            ShadowSystemClock.advanceBy(Duration.ofMillis(millis / 2));
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(millis - millis / 2));
            logging.println("<<<<< Finished to main: " + millis);
        });
        // Runs the posted message now.
        idle();
    }

    /**
     * Lets the main looper run for the given time, as an app's would while nothing is reported.
     */
    public static void idleFor(long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < deadline) {
            // Work the SDK posts to the main looper runs only while it is idled here.
            idle();
            Thread.sleep(20);
        }
    }
}
