/*
 * Starts ExampleNativeCrashApp against a GatewayStub, then waits up to 10 s for "crash" reports
 * while idling the main looper, and prints them. There is no assertion, so the printed reports are
 * the only result.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import gateway.GatewayStub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Runs the example app's start after a native crash against the stub gateway and prints the
 * native crash report it receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleNativeCrashApp.class)
public class ExampleNativeCrashHost {
    private static GatewayStub gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = new GatewayStub(new File("stubs/rules.json"), Files.createTempDirectory("example-gateway").toFile());
        // Must be set before Robolectric creates ExampleNativeCrashApp, which reads the address
        // from this property.
        System.setProperty("apm.gateway", gateway.start(0));
    }

    @Test
    public void run() throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // Ends as soon as one crash report is stored, or after 10 s with none.
        while (gateway.reports("crash").isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Prints nothing if no crash report arrived in time.
        for (String report : gateway.reports("crash")) {
            System.out.println(report);
        }
        gateway.stop();
    }
}
