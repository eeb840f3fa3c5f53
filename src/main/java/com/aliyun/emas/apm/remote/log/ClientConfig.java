/*
 * Fluent configuration contract: each setter returns a ClientConfig, so calls setting the context,
 * logger, reporter, app key and app id can be chained.
 */
package com.aliyun.emas.apm.remote.log;

import android.content.Context;

import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.Reporter;

public interface ClientConfig {
    ClientConfig setContext(Context ctx);

    ClientConfig setLogger(Logger log);

    ClientConfig setReporter(Reporter rpt);

    ClientConfig setAppKey(String key);

    ClientConfig setAppId(String id);
}
