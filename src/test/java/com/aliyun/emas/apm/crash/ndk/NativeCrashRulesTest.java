/*
 * Leaves a previous run whose minidump file is empty and with no tombstone written, starts the
 * crash component, and checks that no crash report reaches the gateway within three seconds of
 * idling.
 */
package com.aliyun.emas.apm.crash.ndk;

import static org.junit.Assert.assertEquals;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;
import com.aliyun.emas.apm.crash.ApmCrashAnalysisComponent;

import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativeCrashRulesTest {

    @Test
    public void emptyMinidumpWithoutTombstoneReportsNothing() throws Exception {
        // Same session id and start time as NativeCrashTest uses, so the empty minidump is the
        // only difference.
        String previousSession = "0000000000002000prev";
        NativeCrashAnalysis previousRun = NativeCrashTest.previousRun(RuntimeEnvironment.getApplication(), previousSession, 2000);
        Files.write(previousRun.getSessionFileProvider(previousSession).getMinidumpFile().toPath(), new byte[0]);

        GatewaySupport support = new GatewaySupport("{\"crash\":{\"enable\":true}}");
        Apm.start(support.options().addComponent(ApmCrashAnalysisComponent.class).build());

        GatewaySupport.idleFor(3000);
        assertEquals(0, support.gateway.reports("crash").size());
    }
}
