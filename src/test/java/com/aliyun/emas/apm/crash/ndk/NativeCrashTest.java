/*
 * Simulates a native crash in an earlier run and checks that the next start reports it.
 * previousRun writes the earlier session's session.json and prepares its native session;
 * NativeCrashStandIn then writes the handler's files, and starting the crash component picks them
 * up. The event is typed native, timed by the minidump's modification time, and carries the files
 * Base64-encoded.
 */
package com.aliyun.emas.apm.crash.ndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;
import com.aliyun.emas.apm.crash.ApmCrashAnalysisComponent;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import ndk.NativeCrashStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeCrashTest {

    /**
     * The run before this start: its crash session, begun at startTime, and its native session,
     * ready for what the native handler writes.
     */
    public static NativeCrashAnalysis previousRun(Context context, String sessionId, long startTime) throws IOException {
        // For the example call this writes {"startTime":2000}, a session.json holding only the
        // start time.
        Files.write(new FileStore(context).getSessionFile(sessionId, "session.json").toPath(),
                ("{\"startTime\":" + startTime + "}").getBytes(StandardCharsets.UTF_8));
        // The instance from create is needed to prepare the native session for the same session
        // id.
        NativeCrashAnalysis previousRun = NativeCrashAnalysis.create(context, false, false);
        previousRun.prepareNativeSession(sessionId);
        return previousRun;
    }

    @Test
    public void nativeCrashOfThePreviousRunIsReportedAtStart() throws Exception {
        // The previous run: its crash session and the files its native handler left.
        String previousSession = "0000000000002000prev";
        NativeCrashAnalysis previousRun = previousRun(RuntimeEnvironment.getApplication(), previousSession, 2000);
        NativeCrashStandIn.crash(previousRun, "SIGSEGV");
        File minidump = previousRun.getSessionFileProvider(previousSession).getMinidumpFile();
        // 3,000,000 ms since the epoch; the event's time is asserted to equal it, so the crash
        // time comes from the minidump's modification time.
        minidump.setLastModified(3_000_000);

        GatewaySupport support = new GatewaySupport("{\"crash\":{\"enable\":true}}");
        Apm.start(support.options().addComponent(ApmCrashAnalysisComponent.class).build());

        List<String> reports = support.awaitReports("crash", 1);
        assertEquals(1, reports.size());
        JSONObject event = new JSONObject(reports.get(0)).getJSONObject("payload").getJSONArray("events").getJSONObject(0);
        assertEquals("native", event.getString("type"));
        assertEquals(3_000_000, event.getLong("time"));
        JSONObject files = event.getJSONObject("files");
        assertEquals("MDMP signal SIGSEGV", new String(Base64.decode(files.getString("minidump_file"), Base64.NO_WRAP)));
        assertTrue(files.has("crash_tombstone_info") && files.has("crash_maps") && files.has("crash_java_stack"));
    }
}
