/*
 * Runs the SDK against a stub gateway with a network rule and a local HTTP server, then checks
 * what the monitor reports for calls made through HttpURLConnection. The rule samples unmatched
 * URLs at 0 and URLs containing "api/" at 1, so /skipped is expected to go unreported while the
 * POST to /api/items and the refused /api/down call are each reported. waitForRule must return
 * before any call, so the calls are judged with the rule in place.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.performance.ApmPerformanceComponent;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @Test
    public void urlConnectionCallIsTracedAndReported() throws Exception {
        GatewaySupport support = new GatewaySupport("{\"network\":{\"enable\":true,\"sampleRate\":0,\"maxEventCount\":1,"
                + "\"urlList\":[{\"url\":\"api/\",\"sampleRate\":1}]}}");
        ComponentContainer container = Apm.start(support.options().addComponent(ApmPerformanceComponent.class).build());
        // Port 0 lets the system pick a free port; base is built from the one it chose.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Drains the uploaded body before replying.
            exchange.getRequestBody().readAllBytes();
            byte[] body = "hello".getBytes();
            exchange.getResponseHeaders().add("X-Reply", "yes");
            exchange.sendResponseHeaders(201, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        waitForRule(container);

        call(base + "/skipped");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + "/api/items").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("X-Ask", "please");
        try (OutputStream out = connection.getOutputStream()) {
            out.write("abc".getBytes());
        }
        assertEquals(201, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            in.readAllBytes();
        }
        connection.disconnect();

        // Binding port 0 and closing it again leaves a local port with nothing listening, so the
        // connection is refused with a ConnectException.
        ServerSocket closed = new ServerSocket(0);
        String refused = "http://127.0.0.1:" + closed.getLocalPort() + "/api/down";
        closed.close();
        try {
            call(refused);
            fail();
        } catch (IOException expected) {
            // reported below with its stack
        }

        // The test expects the POST in the first report and the refused call in the second, with
        // one event each.
        List<String> reports = support.awaitReports("network", 2);
        assertEquals(2, reports.size());
        JSONObject failed = new JSONObject(reports.get(1)).getJSONObject("payload").getJSONArray("events").getJSONObject(0);
        assertEquals(refused, failed.getString("url"));
        assertTrue(failed.getJSONObject("error").getString("stack").contains("ConnectException"));
        JSONArray events = new JSONObject(reports.get(0)).getJSONObject("payload").getJSONArray("events");
        assertEquals(1, events.length());
        JSONObject trace = events.getJSONObject(0);
        assertEquals(base + "/api/items", trace.getString("url"));
        assertEquals("POST", trace.getString("method"));
        assertEquals(201, trace.getInt("statusCode"));
        assertTrue(trace.getJSONArray("requestHeaders").toString().contains("X-Ask: please"));
        // HttpServer normalizes header names, so "X-Reply" goes out as "X-reply".
        assertTrue(trace.getJSONArray("responseHeaders").toString().contains("X-reply: yes"));
        // 3 and 5 are the byte counts of the "abc" request body and the "hello" response body.
        assertEquals(3, trace.getJSONObject("httpMetrics").getLong("corbbs"));
        assertEquals(5, trace.getJSONObject("httpMetrics").getLong("corbbr"));
        server.stop(0);
    }

    private static void call(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // For the refused URL this throws, which is what the caller's fail() relies on.
        connection.getResponseCode();
        connection.getInputStream().readAllBytes();
        connection.disconnect();
    }

    private static void waitForRule(ComponentContainer container) throws InterruptedException {
        // Polls every 20 ms for up to 10 seconds; on timeout it returns quietly and the later
        // assertions fail instead.
        long deadline = System.currentTimeMillis() + 10000;
        while (NetworkMonitorHolder.monitor.settingProvider.getEventRuleSync("network") == null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
    }
}
