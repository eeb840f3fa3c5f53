/*
 * Gathers the timing, header, byte-count, network and error details of one monitored HTTP request
 * and turns them into JSON for reporting. The constructor fixes a unique traceId and the
 * wall-clock start time. Other code then fills the public fields and calls addEvent and addHeaders
 * as the request goes on. toJson builds the report and nests toHttpMetricsJson for timings and
 * byte counters. It reads the shared monitor's privacy switch to decide whether carrier and access
 * are kept. toString renders that JSON, or an empty string when building it fails.
 */
package app.network;

import app.report.NetworkContext;

import android.text.TextUtils;


import com.aliyun.emas.apm.keyvalue.CustomKeyValue;
import com.aliyun.emas.apm.privacy.PrivacySwitchProvider;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RequestTrace {
    /**
     * The timing fields are copied into httpMetrics unchanged, so each one stays 0 in the report
     * unless other code sets it.
     */
    public long requestBodyEnd;
    public long responseBodyStart;
    public boolean tracingEnabled;
    /**
     * Starts at 0 and is reported as "corbbs". Nothing in this class changes it.
     */
    public long corbbSent;
    public long corbbReceived;
    public long connectEnd;
    /**
     * Elapsed-realtime of the latest event; the cleanup task drops traces idle for 5 minutes.
     */
    public long lastTimestamp;

    /**
     * Created lazily by addEvent, so null means no event with a non-empty id was recorded, and
     * toJson then omits "events".
     */
    public ArrayList events;
    public final String traceId;
    public String networkLibrary;
    public NetworkContext networkInfo;
    public long callEnd;
    public long connectStart;
    public final double sampleRate;
    public String url;
    public long fetchStart;
    public final int remotePort;
    /**
     * Running sum of the byte lengths of the request header lines that addHeaders accepts,
     * reported as "corhbs".
     */
    public long corhbSent;
    public boolean proxyConnected;
    /**
     * Created lazily by addHeaders. While it is null or empty, toJson leaves out "requestHeaders".
     */
    public ArrayList requestHeaders;
    public long callStart;
    /**
     * Wall-clock milliseconds at construction, reported as "time".
     */
    public final long startTime;
    public String networkType;
    public long requestBodyStart;
    public String method;
    /**
     * Response counterpart of corhbSent, filled by addHeaders with request false and reported as
     * "corhbr".
     */
    public long corhbReceived;
    public ArrayList responseHeaders;
    /**
     * When set, toJson adds an "error" object holding this exception's printed stack trace.
     */
    public IOException exception;
    public int statusCode;
    public long responseBodyEnd;

    public RequestTrace(double sampleRate) {
        this.remotePort = -1;
        this.corbbSent = 0L;
        this.corhbSent = 0L;
        this.corhbReceived = 0L;
        this.corbbReceived = 0L;
        this.startTime = System.currentTimeMillis();
        String sessionId = IdGenerator.sessionId;
        // A second clock read. This value, not startTime, goes into the traceId, so the two can
        // differ by a millisecond.
        long currentTimeMillis = System.currentTimeMillis();

        // Atomically advance the shared counter, wrapping back to 1000 once it passes 9000.
        AtomicInteger counter;
        int current;
        int next = 0;
        // The compareAndSet loop retries if another thread changed the counter in between, so
        // concurrent constructors each take their own step. For example, 42 becomes 43 and 9000
        // becomes 9001. Since 9001 is above 9000 it becomes 1000, so once wrapped the appended
        // value stays within 1000..9001.
        do {
            counter = IdGenerator.counter;
            current = counter.get();
            if (current > 9000) {
                next = 1000;
            } else {
                next = current + 1;
            }
        } while (!counter.compareAndSet(current, next));

        // Plain concatenation with no separators: session id, millisecond value, counter value and
        // five random characters. For example, session "s", millis 123, counter 1001 and "abcde"
        // give "s1231001abcde".
        StringBuilder sb = new StringBuilder(32);
        sb.append(sessionId);
        sb.append(currentTimeMillis);
        sb.append(next);
        sb.append(IdGenerator.randomString(5));
        this.traceId = sb.toString();
        this.sampleRate = sampleRate;
    }

    /**
     * Events whose id is null or empty are dropped silently. The rest keep insertion order in the
     * "events" array.
     */
    public final void addEvent(TimedEvent event) {
        if (!TextUtils.isEmpty(event.id)) {
            if (this.events == null) {
                this.events = new ArrayList();
            }
            this.events.add(event);
        }
    }

    public final void addHeaders(String headers, boolean request) {
        if (!TextUtils.isEmpty(headers)) {
            for (String line : headers.split("\n")) {
                String trim = line.trim();
                if (!TextUtils.isEmpty(trim)) {
                    if (request) {
                        // getBytes() uses the platform default charset, so non-ASCII header text
                        // can count more bytes than characters.
                        this.corhbSent += trim.getBytes().length;
                        if (this.requestHeaders == null) {
                            this.requestHeaders = new ArrayList<>();
                        }
                        this.requestHeaders.add(trim);
                    } else {
                        this.corhbReceived += trim.getBytes().length;
                        if (this.responseHeaders == null) {
                            this.responseHeaders = new ArrayList<>();
                        }
                        this.responseHeaders.add(trim);
                    }
                }
            }
        }
    }

    /**
     * Builds the "httpMetrics" object. Phases this class does not track, such as DNS, secure
     * connect and header start and end, are written as literal 0.
     */
    public final JSONObject toHttpMetricsJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("fetS", this.fetchStart);
        json.put("dnsS", 0L);
        json.put("dnsE", 0L);
        json.put("conS", this.connectStart);
        json.put("sConS", 0L);
        json.put("sConE", 0L);
        json.put("conE", this.connectEnd);
        json.put("reqHS", 0L);
        json.put("reqHE", 0L);
        json.put("reqBS", this.requestBodyStart);
        json.put("reqBE", this.requestBodyEnd);
        json.put("resHS", 0L);
        json.put("resHE", 0L);
        json.put("resBS", this.responseBodyStart);
        json.put("resBE", this.responseBodyEnd);
        json.put("callE", this.callEnd);
        json.put("corhbs", this.corhbSent);
        json.put("corhbr", this.corhbReceived);
        json.put("corbbs", this.corbbSent);
        json.put("corbbr", this.corbbReceived);
        json.put("netPN", this.networkType);
        json.put("tlsV", null);
        json.put("proxyC", this.proxyConnected);
        if (!TextUtils.isEmpty(null)) {
            json.put("remoteA", null);
        }
        if (remotePort > 0) {
            json.put("remoteP", remotePort);
        }
        return json;
    }

    /**
     * If any put throws JSONException, the partial object is thrown away and null is returned,
     * which toString turns into an empty string.
     */
    public final JSONObject toJson() {
        JSONObject entry;
        JSONArray attributes = null;
        try {
            JSONObject json = new JSONObject();
            json.put("traceId", this.traceId);
            if (!TextUtils.isEmpty(null)) {
                json.put("spanId", null);
            }
            if (!TextUtils.isEmpty(null)) {
                json.put("parentSpanId", null);
            }
            json.put("networkLib", this.networkLibrary);
            json.put("url", this.url);
            if (!TextUtils.isEmpty(null)) {
                json.put("originUrl", null);
            }
            json.put("method", this.method);
            json.put("statusCode", this.statusCode);
            if (!(this.requestHeaders == null || this.requestHeaders.isEmpty())) {
                json.put("requestHeaders", new JSONArray(this.requestHeaders));
            }
            if (!(this.responseHeaders == null || this.responseHeaders.isEmpty())) {
                json.put("responseHeaders", new JSONArray(this.responseHeaders));
            }

            json.put("time", this.startTime);
            json.put("sampleRate", this.sampleRate);
            json.put("httpMetrics", toHttpMetricsJson());

            if (!(this.events == null || this.events.isEmpty())) {
                JSONArray eventArray = new JSONArray();
                Iterator it = this.events.iterator();
                while (it.hasNext()) {
                    eventArray.put(((TimedEvent) it.next()).toJson());
                }
                json.put("events", eventArray);
            }

            // The stack trace is captured by printing into a StringWriter. The finally block
            // closes the PrintWriter even when a put fails.
            if (this.exception != null) {
                JSONObject errorJson = new JSONObject();
                IOException iOException = this.exception;
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                try {
                    iOException.printStackTrace(printWriter);
                    String stack = stringWriter.toString();
                    errorJson.put("stack", stack);
                    json.put("error", errorJson);
                }finally {
                    printWriter.close();
                }
            }

            if (this.networkInfo != null) {
                NetworkContext network = this.networkInfo;
                // "network" is added only when carrier or access has text.
                if (!TextUtils.isEmpty(network.carrier) || !TextUtils.isEmpty(network.access)) {
                    entry = new JSONObject();
                    PrivacySwitchProvider privacySwitchProvider = NetworkMonitorHolder.monitor.privacySwitchProvider;
                    // With no privacy provider, collection is allowed. When the provider refuses,
                    // both fields are still sent, but as empty strings.
                    boolean isCollectNetworkInfo = privacySwitchProvider != null ? privacySwitchProvider.isCollectNetworkInfo() : true;
                    String carrier = isCollectNetworkInfo && !TextUtils.isEmpty(network.carrier) ? network.carrier : "";
                    entry.put("carrier", carrier);
                    String access = isCollectNetworkInfo && !TextUtils.isEmpty(network.access) ? network.access : "";
                    entry.put("access", access);
                    json.put("network", entry);
                }
                // Null entries are skipped, and "globalAttributes" is added only if at least one
                // entry is left. A list holding only nulls adds nothing.
                if (!(network.customAttributes == null || network.customAttributes.isEmpty())) {
                    attributes = new JSONArray();
                    for (CustomKeyValue customKeyValue : network.customAttributes) {
                        if (customKeyValue != null) {
                            entry = new JSONObject();
                            entry.put("key", customKeyValue.getKey());
                            entry.put("value", customKeyValue.getValue());
                            attributes.put(entry);
                        }
                    }
                    if (attributes.length() > 0) {
                        json.put("globalAttributes", attributes);
                    }
                }
            }
            return json;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final String toString() {
        JSONObject json = toJson();
        if (json == null) {
            return "";
        }
        return json.toString();
    }
}
