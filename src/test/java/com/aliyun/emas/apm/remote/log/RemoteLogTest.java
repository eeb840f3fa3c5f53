/*
 * Checks that remote log lines, including one written before the SDK starts, end up in a file that
 * is uploaded after the gateway hands out an upload command. The test first waits for the client's
 * first pull. It then sets the command and asks the controller to refresh, and polls the gateway's
 * uploads until one arrives or 15 s pass. Finally it checks that the earlier line comes first in
 * the uploaded file.
 */
package com.aliyun.emas.apm.remote.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.GatewaySupport;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteLogTest {

    @Test
    public void logsLandInAFileThatAnUploadCommandDelivers() throws Exception {
        // The rules this gateway serves enable the remote log ("tlog").
        GatewaySupport support = new GatewaySupport("{\"tlog\":{\"enable\":true,\"pullModel\":0}}");
        // Written before Apm.start, so the assertions at the end show that lines from before start
        // are kept and come ahead of later ones.
        LogManager.getInstance().log(LogLevel.I, "logged before start");
        Apm.start(support.options().addComponent(ApmRemoteLogComponent.class).build());
        LogManager.getInstance().log(LogLevel.W, "payment screen opened");
        // Sets the command only after the client has pulled at least once. Unlike the wait for
        // uploads below, this loop has no deadline.
        while (support.gateway.pulls() < 1) {
            GatewaySupport.idleFor(20);
        }

        String command = "{\"type\":\"apply_upload_file\",\"headers\":{\"X-Rdwp-Request-Id\":\"r-1\"},"
                + "\"data\":{\"uploadId\":\"u-1\",\"tokenType\":\"sts\",\"days\":1,\"tokenInfos\":[{\"uploadUrl\":\""
                + support.address + "/upload\",\"accessKeyId\":\"tmp-id\",\"accessKeySecret\":\"tmp-secret\","
                + "\"securityToken\":\"tmp-token\",\"expiration\":0}]}}";
        // Base64 without line wrapping, the form in which the gateway hands the command back on a
        // pull.
        support.gateway.setCommand(Base64.encodeToString(command.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        // Called after the command is set, so a pull made by this refresh can collect it.
        RemoteLogController.getInstance().refresh();
        // Once 15 s pass without an upload, the loop ends and the size check below fails with 0.
        long deadline = System.currentTimeMillis() + 15000;
        while (support.gateway.uploads().isEmpty() && System.currentTimeMillis() < deadline) {
            GatewaySupport.idleFor(20);
        }

        List<String> uploads = support.gateway.uploads();
        assertEquals(1, uploads.size());
        String log = uploads.get(0);
        // indexOf gives -1 for missing text, so if the first line were absent this check would
        // still pass (-1 < any found index); the next assertion covers that case.
        assertTrue(log, log.indexOf("logged before start") < log.indexOf("payment screen opened"));
        assertTrue(log, log.contains("logged before start"));
    }
}
