package com.aliyun.emas.apm.keyvalue;

import java.util.List;

/**
 * Gives the global custom attributes that events carry.
 */
public interface CustomKeyValueProvider {
    List<CustomKeyValue> getCachedCustomKeyValues();
}
