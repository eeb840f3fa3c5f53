package example;

import android.app.Application;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.crash.ApmCrashAnalysisComponent;
import com.aliyun.emas.apm.crash.ndk.NativeCrashTest;

import java.io.IOException;
import java.io.UncheckedIOException;

import ndk.NativeCrashStandIn;

/**
 * The example app's next start after a native crash. Before it starts the SDK it plays the run
 * that crashed: that run's crash session, and what the native handler's stand-in wrote when a
 * SIGSEGV hit it.
 */
public class ExampleNativeCrashApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // The crashed run started 60 s before this one.
        long crashedRunStart = System.currentTimeMillis() - 60_000;
        // Zero-pads the start millis to 16 digits, then adds a suffix. For example, 1234567890123
        // gives "0001234567890123crashedrun01".
        String crashedSession = String.format("%016d", crashedRunStart) + "crashedrun01";
        try {
            // Runs before Apm.start, so the crashed run's files exist when the crash component
            // starts. IOException is wrapped because onCreate cannot throw checked exceptions.
            NativeCrashStandIn.crash(NativeCrashTest.previousRun(this, crashedSession, crashedRunStart), "SIGSEGV");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Apm.start(new ApmOptions.Builder()
                .setApplication(this)
                .setAppKey("example-app-key")
                .setGateway(System.getProperty("apm.gateway"))
                .addComponent(ApmCrashAnalysisComponent.class)
                .build());
    }
}
