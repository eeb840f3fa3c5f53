/*
 * Contract for one memory condition tested against a MemEventRule.
 */
package com.aliyun.emas.apm.mem.monitor;

public interface MemCheck {

    // 是否需要触发
    boolean shouldTrigger(MemEventRule rule);

    // 获取触发原因
    String getReason();
}
