/*
 * Starts the SDK from Application.onCreate with five components and the gateway address from the
 * apm.gateway property, bracketed by the launch start and end hooks. It records work on both sides
 * of the start: a custom event before Apm.start, then a launch span and a log line after it.
 * ExampleHost later waits for the resulting reports.
 */
package example;

import android.app.Application;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.crash.ApmCrashAnalysisComponent;
import com.aliyun.emas.apm.custom.event.ApmCustomEvent;
import com.aliyun.emas.apm.custom.event.ApmCustomEventComponent;
import com.aliyun.emas.apm.mem.monitor.ApmMemMonitorComponent;
import com.aliyun.emas.apm.performance.ApmPerformanceComponent;
import com.aliyun.emas.apm.performance.ApplicationInjector;
import com.aliyun.emas.apm.performance.InjectorCallbacks;
import com.aliyun.emas.apm.performance.LaunchAnalysis;
import com.aliyun.emas.apm.remote.log.ApmRemoteLogComponent;
import com.aliyun.emas.apm.remote.log.LogLevel;
import com.aliyun.emas.apm.remote.log.LogManager;

import java.util.Collections;

/**
 * The example host: an app that starts the SDK from its Application, pointed at the gateway that
 * the "apm.gateway" property names.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        // The launch and page hooks that build-time instrumentation would insert.
        ApplicationInjector.onCreateStart();
        // Activity callbacks registered here see every activity, because none is created before
        // Application.onCreate returns.
        registerActivityLifecycleCallbacks(new InjectorCallbacks());
        super.onCreate();
        // Added before Apm.start. Its "step" value tells its report apart from the "after start"
        // event that ExampleHost adds.
        ApmCustomEvent.addEvent("checkout", Collections.singletonMap("step", "before start"), null);
        // ExampleHost sets apm.gateway in its @BeforeClass method. Without it, setGateway receives
        // null.
        Apm.start(new ApmOptions.Builder()
                .setApplication(this)
                .setAppKey("example-app-key")
                .setChannel("example")
                .setGateway(System.getProperty("apm.gateway"))
                .addComponent(ApmCustomEventComponent.class)
                .addComponent(ApmPerformanceComponent.class)
                .addComponent(ApmCrashAnalysisComponent.class)
                .addComponent(ApmRemoteLogComponent.class)
                .addComponent(ApmMemMonitorComponent.class)
                .build());
        // A span started and ended at once, inside the launch window.
        LaunchAnalysis.startSpan("loadCatalog");
        LaunchAnalysis.endSpan("loadCatalog");
        LogManager.getInstance().log(LogLevel.I, "example app started");
        // Closes the launch window opened at the top, after the SDK start, the span and the log
        // line.
        ApplicationInjector.onCreateEnd();
    }
}
