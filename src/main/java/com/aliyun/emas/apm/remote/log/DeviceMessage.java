package com.aliyun.emas.apm.remote.log;

/**
 * What the device sends the command server: its id and, for a sent request, the encoded envelope.
 */
public class DeviceMessage {
    /**
     * Both fields are left out of the pull and post payloads when null.
     */
    public String accessKeyId;
    public String utdid;
}
