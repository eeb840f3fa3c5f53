/*
 * Holds one shared Integer constant, equal to 1, for remote-log code.
 */
package com.aliyun.emas.apm.remote.log;

public abstract class ProtocolInfo {

    public static final Integer ONE_VALUE = 1;

}
