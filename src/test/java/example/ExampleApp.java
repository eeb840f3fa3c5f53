package example;

import android.app.Application;

import com.aliyun.emas.apm.Apm;
import com.aliyun.emas.apm.ApmOptions;
import com.aliyun.emas.apm.components.ComponentContainer;
import com.aliyun.emas.apm.custom.event.ApmCustomEvent;
import com.aliyun.emas.apm.custom.event.ApmCustomEventComponent;

import java.util.Collections;

import network.NetworkMonitorComponent;

/**
 * The example host: an app that starts the SDK from its Application, pointed at the gateway that
 * the "apm.gateway" property names.
 */
public class ExampleApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        ApmCustomEvent.addEvent("checkout", Collections.singletonMap("step", "before start"), null);
        ComponentContainer container = Apm.start(new ApmOptions.Builder()
                .setApplication(this)
                .setAppKey("example-app-key")
                .setChannel("example")
                .setGateway(System.getProperty("apm.gateway"))
                .addComponent(ApmCustomEventComponent.class)
                .build());
        // The performance module sets the network monitor up this way; it is not built yet.
        container.get(NetworkMonitorComponent.class);
    }
}
