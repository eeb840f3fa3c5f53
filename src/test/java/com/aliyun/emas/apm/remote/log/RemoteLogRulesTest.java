/*
 * With pullModel 1 and a 60,000 ms pullInterval, the start makes one pull, and a refresh right
 * after it falls inside the interval and adds none.
 */
package com.aliyun.emas.apm.remote.log;

import static org.junit.Assert.assertEquals;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteLogRulesTest {

    @Test
    public void pullInsideTheIntervalIsSkipped() throws Exception {
        GatewaySupport support = new GatewaySupport("{\"tlog\":{\"enable\":true,\"pullModel\":1,\"pullInterval\":60000}}");
        Apm.start(support.options().addComponent(ApmRemoteLogComponent.class).build());
        // Idles in 20 ms steps until the start's pull has reached the gateway, so the refresh
        // comes after it.
        while (support.gateway.pulls() < 1) {
            GatewaySupport.idleFor(20);
        }
        RemoteLogController.getInstance().refresh();
        GatewaySupport.idleFor(1000);
        assertEquals(1, support.gateway.pulls());
    }
}
