package com.aliyun.emas.apm.crash.ndk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Base64;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;
import com.aliyun.emas.apm.crash.ApmCrashAnalysisComponent;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;

import java.io.File;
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

    @Test
    public void nativeCrashOfThePreviousRunIsReportedAtStart() throws Exception {
        // The previous run: its crash session and the files its native handler left.
        Application app = RuntimeEnvironment.getApplication();
        String previousSession = "0000000000002000prev";
        Files.write(new FileStore(app).getSessionFile(previousSession, "session.json").toPath(),
                "{\"startTime\":2000}".getBytes(StandardCharsets.UTF_8));
        NativeCrashAnalysis previousRun = NativeCrashAnalysis.create(app, false, false);
        previousRun.prepareNativeSession(previousSession);
        NativeCrashStandIn.crash(previousRun, "SIGSEGV");
        File minidump = previousRun.getSessionFileProvider(previousSession).getMinidumpFile();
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
