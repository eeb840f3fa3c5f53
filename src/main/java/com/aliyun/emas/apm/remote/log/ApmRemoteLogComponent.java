package com.aliyun.emas.apm.remote.log;

/**
 * Listed in ApmOptions' components to turn the remote log on.
 */
public final class ApmRemoteLogComponent {
    /**
     * Not instantiable; only the class object is listed, as a marker.
     */
    private ApmRemoteLogComponent() {
    }
}
