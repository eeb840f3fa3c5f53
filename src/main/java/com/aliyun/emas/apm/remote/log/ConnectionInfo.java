/*
 * Public mutable holder of a key, value, code and timestamp; the boxed fields start as null.
 */
package com.aliyun.emas.apm.remote.log;

public class ConnectionInfo {
    public String key;
    public String value;
    public Integer code;
    public Long timestamp;
}
