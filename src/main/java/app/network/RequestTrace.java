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
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Timing and trace data for one HTTP call, serialized to JSON. Timestamps left unset are written
 * as 0, and header and body byte counters start at 0.
 */
public final class RequestTrace {
    public long requestBodyEnd;
    public long responseBodyStart;
    public boolean tracingEnabled;
    public long corbbSent;
    public long corbbReceived;
    public long connectEnd;
    /**
     * Elapsed-realtime of the latest event; the cleanup task drops traces idle for 5 minutes.
     */
    public long lastTimestamp;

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
    public long corhbSent;
    public boolean proxyConnected;
    public ArrayList requestHeaders;
    public long callStart;
    public final long startTime;
    public String networkType;
    public long requestBodyStart;
    public String method;
    public long corhbReceived;
    public ArrayList responseHeaders;
    public IOException exception;
    public int statusCode;
    public long responseBodyEnd;

    public RequestTrace(double d) {
        this.remotePort = -1;
        this.corbbSent = 0L;
        this.corhbSent = 0L;
        this.corhbReceived = 0L;
        this.corbbReceived = 0L;
        this.startTime = System.currentTimeMillis();
        String sessionId = IdGenerator.sessionId;
        long currentTimeMillis = System.currentTimeMillis();

        // Atomically advance the shared counter, wrapping back to 1000 once it passes 9000.
        AtomicInteger atomicInteger;
        int i;
        int i2 = 0;
        do {
            atomicInteger = IdGenerator.counter;
            i = atomicInteger.get();
            // Example: a counter at 9001 moves to 1000, and one at 42 moves to 43. The new value,
            // not the old one, goes into the id.
            if (i > 9000) {
                i2 = 1000;
            } else {
                i2 = i + 1;
            }
        } while (!atomicInteger.compareAndSet(i, i2));

        // Parts are joined without separators. Example: session "S", millis 1234 and counter 1001
        // give "S12341001" followed by five random characters.
        StringBuilder sb = new StringBuilder(32);
        sb.append(sessionId);
        sb.append(currentTimeMillis);
        sb.append(i2);
        sb.append(IdGenerator.randomString(5));
        this.traceId = sb.toString();
        this.sampleRate = d;
    }

    public final void addEvent(Event2 event) {
        // Events without an id are dropped. The list is created on first use, so null means no
        // event was kept.
        if (!TextUtils.isEmpty(event.id)) {
            if (this.events == null) {
                this.events = new ArrayList();
            }
            this.events.add(event);
        }
    }

    public final void addHeaders(String list, boolean z) {
        if (!TextUtils.isEmpty(list)) {
            // Splits on newlines and skips lines that are blank after trimming. The flag chooses
            // request (true) or response (false).
            for (String str : list.split("\n")) {
                String trim = str.trim();
                if (!TextUtils.isEmpty(trim)) {
                    if (z) {
                        // Counts bytes of the trimmed line in the platform default charset, so
                        // line breaks and surrounding spaces are excluded. Example: "Host: a\r"
                        // counts 7 bytes.
                        this.corhbSent += (long) trim.getBytes().length;
                        if (this.requestHeaders == null) {
                            this.requestHeaders = new ArrayList<>();
                        }
                        this.requestHeaders.add(trim);
                    } else {
                        this.corhbReceived += (long) trim.getBytes().length;
                        if (this.responseHeaders == null) {
                            this.responseHeaders = new ArrayList<>();
                        }
                        this.responseHeaders.add(trim);
                    }
                }
            }
        }
    }

    public final JSONObject toHttpMetricsJson() throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("fetS", this.fetchStart);
        // These keys are always written with 0, so readers get a fixed key set.
        jSONObject.put("dnsS", 0L);
        jSONObject.put("dnsE", 0L);
        jSONObject.put("conS", this.connectStart);
        jSONObject.put("sConS", 0L);
        jSONObject.put("sConE", 0L);
        jSONObject.put("conE", this.connectEnd);
        jSONObject.put("reqHS", 0L);
        jSONObject.put("reqHE", 0L);
        jSONObject.put("reqBS", this.requestBodyStart);
        jSONObject.put("reqBE", this.requestBodyEnd);
        jSONObject.put("resHS", 0L);
        jSONObject.put("resHE", 0L);
        jSONObject.put("resBS", this.responseBodyStart);
        jSONObject.put("resBE", this.responseBodyEnd);
        jSONObject.put("callE", this.callEnd);
        jSONObject.put("corhbs", this.corhbSent);
        jSONObject.put("corhbr", this.corhbReceived);
        jSONObject.put("corbbs", this.corbbSent);
        jSONObject.put("corbbr", this.corbbReceived);
        jSONObject.put("netPN", this.networkType);
        // Putting a null value removes the key, so tlsV does not appear in the output.
        jSONObject.put("tlsV", null);
        jSONObject.put("proxyC", this.proxyConnected);
        if (!TextUtils.isEmpty(null)) {
            jSONObject.put("remoteA", null);
        }
        int i = remotePort;
        // The port is written only when it is positive.
        if (i > 0) {
            jSONObject.put("remoteP", i);
        }
        return jSONObject;
    }

    public final JSONObject toJson() {
        JSONObject entry;
        JSONArray jSONArray = null;
        // Any JSONException makes the whole result null. toString turns that into "".
        try {
            JSONObject jSONObject = new JSONObject();
            jSONObject.put("traceId", this.traceId);
            if (!TextUtils.isEmpty(null)) {
                jSONObject.put("spanId", null);
            }
            if (!TextUtils.isEmpty(null)) {
                jSONObject.put("parentSpanId", null);
            }
            jSONObject.put("networkLib", this.networkLibrary);
            jSONObject.put("url", this.url);
            if (!TextUtils.isEmpty(null)) {
                jSONObject.put("originUrl", null);
            }
            jSONObject.put("method", this.method);
            jSONObject.put("statusCode", this.statusCode);
            // Empty or missing header lists are left out rather than written as empty arrays.
            if (!(this.requestHeaders == null || this.requestHeaders.isEmpty())) {
                jSONObject.put("requestHeaders", new JSONArray(this.requestHeaders));
            }
            if (!(this.responseHeaders == null || this.responseHeaders.isEmpty())) {
                jSONObject.put("responseHeaders", new JSONArray(this.responseHeaders));
            }

            jSONObject.put("time", this.startTime);
            jSONObject.put("sampleRate", this.sampleRate);
            jSONObject.put("httpMetrics", toHttpMetricsJson());

            // Events are written in the order they were added.
            if (!(this.events == null || this.events.isEmpty())) {
                JSONArray eventArray = new JSONArray();
                Iterator it = this.events.iterator();
                while (it.hasNext()) {
                    eventArray.put(((Event2) it.next()).toJson());
                }
                jSONObject.put("events", eventArray);
            }

            if (this.exception != null) {
                JSONObject errorJson = new JSONObject();
                IOException iOException = this.exception;
                // The full stack trace is rendered to text. The writer is closed even if put
                // fails.
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                try {
                    iOException.printStackTrace(printWriter);
                    String stack = stringWriter.toString();
                    errorJson.put("stack", stack);
                    jSONObject.put("error", errorJson);
                }finally {
                    printWriter.close();
                }
            }

            if (this.networkInfo != null) {
                NetworkContext d = this.networkInfo;
                // The network object is written when either carrier or access is non-empty.
                if (!TextUtils.isEmpty((String) d.carrier) || !TextUtils.isEmpty((String) d.access)) {
                    entry = new JSONObject();
                    PrivacySwitchProvider privacySwitchProvider = NetworkMonitorHolder.monitor.privacySwitchProvider;
                    // Without a privacy provider, collection is allowed. When collection is
                    // refused, both keys are still written, as empty strings.
                    boolean isCollectNetworkInfo = privacySwitchProvider != null ? privacySwitchProvider.isCollectNetworkInfo() : true;
                    String str = isCollectNetworkInfo && !TextUtils.isEmpty((String) d.carrier) ? (String) d.carrier : "";
                    entry.put("carrier", str);
                    String str2 = isCollectNetworkInfo && !TextUtils.isEmpty((String) d.access) ? (String) d.access : "";
                    entry.put("access", str2);
                    jSONObject.put("network", entry);
                }
                // Null attribute entries are skipped.
                if (!(d.customAttributes == null || ((List) d.customAttributes).isEmpty())) {
                    jSONArray = new JSONArray();
                    for (CustomKeyValue customKeyValue : (List<CustomKeyValue>) d.customAttributes) {
                        if (customKeyValue != null) {
                            entry = new JSONObject();
                            entry.put("key", customKeyValue.getKey());
                            entry.put("value", customKeyValue.getValue());
                            jSONArray.put(entry);
                        }
                    }
                    // The array is added only if at least one non-null attribute was written.
                    if (jSONArray.length() > 0) {
                        jSONObject.put("globalAttributes", jSONArray);
                    }
                }
            }
            return jSONObject;
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public final String toString() {
        JSONObject jSONObject = toJson();
        if (jSONObject == null) {
            return "";
        }
        return jSONObject.toString();
    }
}
