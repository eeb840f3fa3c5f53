/*
 * Tests three parts of the memory monitor without a full heap dump. ThreadCountRule is given rules
 * directly to check its consecutive-count trigger and its reason text. HeapAnalysisService is
 * launched over hand-written session directories to check which earlier sessions are deleted.
 * JavaLeakService runs with the gateway stopped to check which saved report files remain.
 */
package com.aliyun.emas.apm.mem.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;
import com.aliyun.emas.apm.mem.monitor.javaleak.analysis.HeapAnalysisService;
import com.aliyun.emas.apm.mem.monitor.javaleak.send.JavaLeakService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MemAnalysisRulesTest {

    @Test
    public void threadCountFiresOnTheThirdCheckInARowAboveTheThreshold() {
        ThreadCountRule threadCount = new ThreadCountRule();
        MemEventRule low = new MemEventRule();
        low.setThreadNumThreshold(1);
        // The running test has more than one thread, so threshold 1 is exceeded; the first two
        // checks return false and the third returns true.
        assertFalse(threadCount.shouldTrigger(low));
        assertFalse(threadCount.shouldTrigger(low));
        assertTrue(threadCount.shouldTrigger(low));
        assertTrue(threadCount.getReason().startsWith("thread count is "));
        MemEventRule high = new MemEventRule();
        high.setThreadNumThreshold(100000);
        // A threshold of 100000 is not exceeded and resets the run, so the next low check again
        // counts as the first, returns false and leaves the reason empty.
        assertFalse(threadCount.shouldTrigger(high));
        assertFalse(threadCount.shouldTrigger(low));
        assertEquals("", threadCount.getReason());
    }

    @Test
    public void earlierSessionsWithoutADumpOrWithABrokenOneAreDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MemFileStore store = new MemFileStore(context);
        // noDump has only an internal-keys file; broken and current each hold a text file named as
        // a heap dump.
        write(new File(store.getJavaLeakSessionDir("noDump"), "noDump.internal-keys"), "[]");
        write(new File(store.getJavaLeakSessionDir("broken"), "1.hprof"), "not a heap dump");
        write(new File(store.getJavaLeakSessionDir("current"), "1.hprof"), "not a heap dump");

        // current is the session passed to the launcher, so it is kept even though its dump is not
        // valid; the loop waits up to 200 × 50 ms for the others to be deleted.
        HeapAnalysisService.launcher.start(context, null, "current", true);

        for (int i = 0; i < 200 && store.listSessionIds().size() > 1; i++) {
            GatewaySupport.idleFor(50);
        }
        assertEquals(java.util.Collections.singletonList("current"), store.listSessionIds());
    }

    @Test
    public void aReportThatFailsToSendStaysAndAnUnreadableOneIsDropped() throws Exception {
        GatewaySupport support = new GatewaySupport("{}");
        Apm.start(support.options().addComponent(ApmMemMonitorComponent.class).build());
        // With the gateway stopped, sending fails and the readable report stays.
        support.gateway.stop();
        Context context = RuntimeEnvironment.getApplication();
        File reports = new MemFileStore(context).getJavaLeakReportDir();
        File report = new File(reports, "s1.mem_leak");
        write(report, "{\"payload\":{\"type\":\"java_leak\"},\"eventTime\":1,\"sampleRate\":1,"
                + "\"sdk\":{\"name\":\"ApmMemMonitor\",\"version\":\"1.0.0\"},\"app\":{\"name\":\"a\",\"version\":\"1\",\"build\":1}}");
        File unreadable = new File(reports, "s2.mem_leak");
        write(unreadable, "{");

        JavaLeakService.Companion.start(context, "", false);

        // Waits up to 200 × 50 ms for the failure log line, then idles 200 ms more.
        for (int i = 0; i < 200 && ShadowLog.getLogs().stream().noneMatch(log -> log.msg.equals("report mem_leak failed")); i++) {
            GatewaySupport.idleFor(50);
        }
        GatewaySupport.idleFor(200);
        assertTrue(report.exists());
        // A file holding only "{" cannot be parsed and is deleted rather than kept for another
        // try.
        assertFalse(unreadable.exists());
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
