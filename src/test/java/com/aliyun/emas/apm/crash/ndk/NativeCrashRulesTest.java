package com.aliyun.emas.apm.crash.ndk;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;
import com.aliyun.emas.apm.crash.ApmCrashAnalysisComponent;
import com.aliyun.emas.apm.crash.internal.persistence.FileStore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeCrashRulesTest {

    @Test
    public void emptyMinidumpWithoutTombstoneReportsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String previousSession = "0000000000002000prev";
        Files.write(new FileStore(app).getSessionFile(previousSession, "session.json").toPath(),
                "{\"startTime\":2000}".getBytes(StandardCharsets.UTF_8));
        NativeCrashAnalysis previousRun = NativeCrashAnalysis.create(app, false, false);
        previousRun.prepareNativeSession(previousSession);
        Files.write(previousRun.getSessionFileProvider(previousSession).getMinidumpFile().toPath(), new byte[0]);

        GatewaySupport support = new GatewaySupport("{\"crash\":{\"enable\":true}}");
        Apm.start(support.options().addComponent(ApmCrashAnalysisComponent.class).build());

        GatewaySupport.idleFor(3000);
        assertEquals(0, support.gateway.reports("crash").size());
    }
}
