/*
 * Builds the performance monitor. It reads the optional PerformanceOptions from the APM options
 * and passes them, the custom cold-launch flag and the services to a new PerformanceController,
 * which the monitor keeps. Instances come only from create, since the constructor is private.
 */
package com.aliyun.emas.apm.performance;

import com.aliyun.emas.apm.ApmContext;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.ApmProductOptions;
import com.aliyun.emas.apm.ApmSession;
import com.aliyun.emas.apm.StartupTime;
import com.aliyun.emas.apm.logger.Logger;
import com.aliyun.emas.apm.report.Reporter;
import com.aliyun.emas.apm.settings.SettingProvider;

import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 提供应用性能相关监控功能入口
 */
public class PerformanceMonitor {
    /**
     * Assigned once in the constructor; nothing in this class reads it afterwards.
     */
    private PerformanceController analyzer;

    private PerformanceMonitor(PerformanceController analyzer) {
        this.analyzer = analyzer;
    }

    /**
     * 根据配置创建 performance monitor 对象
     * @param context ApmContext instance
     * @param settingProvider SettingProvider instance
     * @param reporter event reporter
     * @param options APM options
     * @param startupTime app start up time
     * @return performance monitor instance
     */
    public static PerformanceMonitor create(
            ApmContext context,
            ApmSession apmSession,
            SettingProvider settingProvider,
            Reporter reporter,
            ApmOptions options,
            StartupTime startupTime,
            ExecutorService executors,
            Logger logger
    ) {
        PerformanceOptions performanceOptions = (PerformanceOptions) findProductOptions(options.getProductOptions(), PerformanceOptions.class);
        // With no PerformanceOptions in the list, the custom cold-launch end defaults to false.
        boolean customColdLaunchEnd = performanceOptions != null ? performanceOptions.isCustomLaunchEnd() : false;

        return new PerformanceMonitor(new PerformanceController(
                context,
                apmSession,
                settingProvider,
                reporter,
                options,
                startupTime,
                executors,
                logger,
                customColdLaunchEnd));
    }

    /**
     * Returns the first entry that is an instance of optionsClass, subclasses included, or null
     * for a null or empty list or no match. For example, with [other, p1, p2] where p1 and p2 are
     * PerformanceOptions, it returns p1 and never looks at p2.
     */
    public static ApmProductOptions findProductOptions(List<ApmProductOptions> optionsList, Class<? extends ApmProductOptions> optionsClass) {
        if (optionsList == null || optionsList.isEmpty()) return null;
        for (ApmProductOptions options: optionsList) {
            if (optionsClass.isInstance(options)) return optionsClass.cast(options);
        }
        return null;
    }
}
