/*
 * Starts the crash component under a lag rule that is enabled but samples at rate 0, waits for
 * that rule to be fetched, then checks that the main looper was given no message logger.
 */
package com.aliyun.emas.apm.crash;

import static org.junit.Assert.assertNull;

import android.os.Looper;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;
import com.aliyun.emas.apm.components.ComponentContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class LagRulesTest {

    @Test
    public void inactiveLagRuleInstallsNoObserver() throws Exception {
        GatewaySupport support = new GatewaySupport("{\"crash\":{\"enable\":true},"
                + "\"lag\":{\"enable\":true,\"sampleRate\":0,\"lagThreshold\":500}}");
        ComponentContainer container = Apm.start(support.options().addComponent(ApmCrashAnalysisComponent.class).build());
        GatewaySupport.awaitRule(container, "lag");
        GatewaySupport.idleFor(200);
        // mLogging is the Looper's Printer field, read by reflection; null means no Printer was
        // set on the main looper.
        assertNull(ReflectionHelpers.getField(Looper.getMainLooper(), "mLogging"));
    }
}
