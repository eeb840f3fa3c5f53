/*
 * With the tlog rule disabled, even an explicit refresh after start makes no pull request to the
 * gateway within two seconds.
 */
package com.aliyun.emas.apm.remote.log;

import static org.junit.Assert.assertEquals;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteLogDisabledTest {

    @Test
    public void ruleOffPullsNothing() throws Exception {
        GatewaySupport support = new GatewaySupport("{\"tlog\":{\"enable\":false,\"pullModel\":0}}");
        Apm.start(support.options().addComponent(ApmRemoteLogComponent.class).build());
        // Forces a refresh, so a pull would happen at once if the disabled rule did not stop it.
        RemoteLogController.getInstance().refresh();
        GatewaySupport.idleFor(2000);
        assertEquals(0, support.gateway.pulls());
    }
}
