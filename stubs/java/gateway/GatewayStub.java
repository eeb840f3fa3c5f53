/*
 * Stand-in for the APM gateway, a server that can't be had here. It serves the rules from the JSON
 * file it is given (POST /settings), stores every report it receives as one file each and prints
 * one line per report (POST /report). For the remote log it stands in for the command server too:
 * a pull (POST /tlog/pull) is answered once with the command it was given (setCommand), and it
 * accepts uploaded log files (PUT /upload/NAME), stored as upload-NAME.
 *
 * Run alone: java stubs/java/gateway/GatewayStub.java RULES.json REPORT_DIR [PORT]
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class GatewayStub {
    private static final Pattern EVENT_ID = Pattern.compile("\"eventId\"\\s*:\\s*\"([^\"]*)\"");

    private final File rulesFile;
    private final File reportDir;
    private final AtomicInteger count = new AtomicInteger();
    private final AtomicInteger pulls = new AtomicInteger();
    private final AtomicReference<String> command = new AtomicReference<>();
    private HttpServer server;

    public GatewayStub(File rulesFile, File reportDir) {
        this.rulesFile = rulesFile;
        this.reportDir = reportDir;
        reportDir.mkdirs();
    }

    public static void main(String[] args) throws IOException {
        GatewayStub stub = new GatewayStub(new File(args[0]), new File(args[1]));
        System.out.println("gateway at " + stub.start(args.length > 2 ? Integer.parseInt(args[2]) : 0));
    }

    /**
     * Listens on localhost (port 0: a free one) and returns the gateway address.
     */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/settings", exchange -> answer(exchange, 200, Files.readAllBytes(rulesFile.toPath())));
        server.createContext("/report", this::storeReport);
        server.createContext("/tlog/pull", exchange -> {
            readBody(exchange);
            pulls.incrementAndGet();
            String pending = command.getAndSet(null);
            answer(exchange, 200, ("{\"command\":" + (pending == null ? "\"\"" : "\"" + pending + "\"") + "}")
                    .getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/upload/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/upload/".length());
            byte[] body = exchange.getRequestBody().readAllBytes();
            Files.write(new File(reportDir, "upload-" + name).toPath(), body);
            System.out.println("gateway received upload " + name + " (" + body.length + " bytes):\n"
                    + new String(body, StandardCharsets.UTF_8));
            answer(exchange, 200, new byte[0]);
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void storeReport(HttpExchange exchange) throws IOException {
        String body = readBody(exchange);
        Matcher matcher = EVENT_ID.matcher(body);
        String eventId = matcher.find() ? matcher.group(1) : "unknown";
        File file = new File(reportDir, String.format("%04d-%s.json", count.incrementAndGet(), eventId));
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
        System.out.println("gateway received report " + eventId + " (" + body.length() + " bytes) -> " + file.getName());
        answer(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The command the next pull is answered with (encoded as the client reads it).
     */
    public void setCommand(String encodedCommand) {
        command.set(encodedCommand);
    }

    public int pulls() {
        return pulls.get();
    }

    /**
     * The contents of the uploaded files.
     */
    public List<String> uploads() throws IOException {
        List<String> contents = new ArrayList<>();
        File[] files = reportDir.listFiles((dir, name) -> name.startsWith("upload-"));
        for (File file : files == null ? new File[0] : files) {
            contents.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return contents;
    }

    /**
     * The stored reports whose event id is the given one, oldest first.
     */
    public List<String> reports(String eventId) throws IOException {
        File[] files = reportDir.listFiles((dir, name) -> name.endsWith("-" + eventId + ".json"));
        List<String> bodies = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                bodies.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            }
        }
        return bodies;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
