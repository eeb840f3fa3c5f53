/*
 * Drives ExampleApp under Robolectric against a GatewayStub. It produces each kind of input the
 * SDK reports on: a page span, a custom event, crash data, a remote-log upload command, a slow
 * main-thread message, two HTTP requests and a memory analysis. It then pauses and stops the
 * activity and polls the gateway until every expected kind has arrived or 20 s pass. Finally it
 * prints the reports. The gateway must be running and its address stored in apm.gateway before
 * Robolectric creates the application.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.aliyun.emas.apm.GatewaySupport;
import com.aliyun.emas.apm.crash.ApmCrashAnalysis;
import com.aliyun.emas.apm.custom.event.ApmCustomEvent;
import com.aliyun.emas.apm.mem.monitor.MemMonitor;
import com.aliyun.emas.apm.performance.PageAnalysis;
import com.aliyun.emas.apm.remote.log.LogLevel;
import com.aliyun.emas.apm.remote.log.LogManager;
import com.aliyun.emas.apm.remote.log.RemoteLogController;

import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import gateway.GatewayStub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Runs the example host against the stub gateway (README: "Start the example host") and prints
 * each report the gateway receives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleHost {
    private static GatewayStub gateway;

    @BeforeClass
    public static void startGateway() throws Exception {
        // Frame callbacks then run only as the main looper clock advances, which the 16 ms steps
        // below do.
        ShadowChoreographer.setPaused(true);
        // Rules are read from stubs/rules.json relative to the working directory. Reports go to a
        // fresh temporary directory, so earlier runs don't show up.
        gateway = new GatewayStub(new File("stubs/rules.json"), Files.createTempDirectory("example-gateway").toFile());
        // Port 0 picks a free port. The returned address is what ExampleApp reads from the
        // property.
        System.setProperty("apm.gateway", gateway.start(0));
    }

    @Test
    public void run() throws Exception {
        // setup() takes the activity through create, start and resume.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        PageAnalysis.startSpan(activity.get(), "showItems");
        // 30 steps of 16 ms advance the clock about 480 ms inside the page span.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        PageAnalysis.endSpan(activity.get(), "showItems");
        ApmCustomEvent.addEvent("checkout", Collections.singletonMap("step", "after start"), null);
        ApmCrashAnalysis.setUserIdentifier("user-42");
        ApmCrashAnalysis.setUserName("Example User");
        ApmCrashAnalysis.setCustomAttribute("plan", "trial");
        ApmCrashAnalysis.recordSessionEvent("opened catalog");
        ApmCrashAnalysis.recordNonFatal(new IllegalStateException("catalog item without price"));
        LogManager.getInstance().log(LogLevel.W, "catalog item without price");
        // The command server asks for today's log files.
        String command = "{\"type\":\"apply_upload_file\",\"data\":{\"uploadId\":\"example\",\"tokenType\":\"sts\","
                + "\"days\":1,\"tokenInfos\":[{\"uploadUrl\":\"" + System.getProperty("apm.gateway") + "/upload\","
                + "\"accessKeyId\":\"tmp-id\",\"accessKeySecret\":\"tmp-secret\",\"securityToken\":\"tmp-token\"}]}}";
        // Unlike RemoteLogTest, there is no wait for a first pull; the command is simply set
        // before the refresh.
        gateway.setCommand(Base64.encodeToString(command.getBytes(), Base64.NO_WRAP));
        RemoteLogController.getInstance().refresh();
        // A main-thread message over the "lag" rule's threshold.
        GatewaySupport.runSlowMainMessage(800);
        // A local server that answers every path with "ok". The two requests to it are what the
        // wait for "network" reports depends on.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "ok".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        Thread.sleep(1000);
        for (String path : new String[]{"/home", "/items?page=2"}) {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:"
                    + server.getAddress().getPort() + path).openConnection();
            // Reads the whole body before disconnecting, so each request completes.
            connection.getInputStream().readAllBytes();
            connection.disconnect();
        }
        // 20 rounds of idling plus 100 ms sleeps (about 2 s) let main-thread work posted from
        // background threads run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        MemMonitor.get().triggerAnalysis();
        // Pause, then stop 300 ms later, takes the activity to the background.
        activity.pause();
        Thread.sleep(300);
        activity.stop();
        // Waits up to 20 s for seven report kinds plus at least one upload. After the deadline the
        // test goes on and prints whatever arrived; there is no assertion.
        long deadline = System.currentTimeMillis() + 20000;
        while ((gateway.reports("customEvent").isEmpty() || gateway.reports("network").isEmpty()
                || gateway.reports("startup").isEmpty() || gateway.reports("page").isEmpty()
                || gateway.reports("crash").isEmpty() || gateway.uploads().isEmpty()
                || gateway.reports("lag").isEmpty() || gateway.reports("mem_alloc").isEmpty())
                && System.currentTimeMillis() < deadline) {
            // Idles the main looper on each round, so work posted to it can still run while
            // reports are awaited.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Uploads are not printed here; the gateway prints each upload when it arrives.
        for (String eventId : new String[]{"customEvent", "network", "startup", "page", "crash", "lag", "mem_alloc"}) {
            for (String report : gateway.reports(eventId)) {
                System.out.println(report);
            }
        }
        // Stops the local server first, then the gateway.
        server.stop(0);
        gateway.stop();
    }
}
