/*
 * Callback contract that receives a trigger type when a report is triggered and exposes a name.
 */
package com.aliyun.emas.apm.report;

public interface ReportTrigger {
    void onReportTrigger(TriggerType triggerType);

    String name();
}
