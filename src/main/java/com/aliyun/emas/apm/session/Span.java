package com.aliyun.emas.apm.session;

/**
 * A named span of an event, with the threads it started and ended on.
 */
public class Span {
    public long index;
    public String name;
    public String type;
    public long startTime;
    public long endTime;
    public String startThread;
    public String endThread;
}
