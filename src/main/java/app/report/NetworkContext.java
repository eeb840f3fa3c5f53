package app.report;

import com.aliyun.emas.apm.keyvalue.CustomKeyValue;

import java.util.List;

/**
 * The network a call was made on: carrier, access type and the global custom attributes of that
 * moment.
 */
public final class NetworkContext {
    public String carrier;
    public String access;
    /**
     * All three fields stay null until something sets them.
     */
    public List<CustomKeyValue> customAttributes;
}
