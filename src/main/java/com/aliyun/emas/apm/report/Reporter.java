/*
 * Contract for sending report data either as an asynchronous task or synchronously, and for
 * registering or removing report triggers, optionally delayed.
 */
package com.aliyun.emas.apm.report;

import tasks.ReportTask;

public interface Reporter {
    ReportTask report(ReportData reportData);

    ReportData reportSync(ReportData reportData);

    void addReportTrigger(ReportTrigger reportTrigger);

    void addReportTrigger(ReportTrigger reportTrigger, long triggerDelay);

    void removeReportTrigger(ReportTrigger reportTrigger);

}
