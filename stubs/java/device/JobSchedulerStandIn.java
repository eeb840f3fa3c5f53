package device;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * Stand-in for the device's job scheduler under Robolectric, which keeps enqueued work without
 * running it: each JobIntentService work item is handed to its service, created on the main
 * looper, and handled one at a time on a background thread, as the device runs them.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobSchedulerStandIn extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    @Override
    @Implementation
    public int enqueue(JobInfo job, JobWorkItem work) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Service service = Robolectric.setupService(
                        Class.forName(job.getService().getClassName()).asSubclass(Service.class));
                Method onHandleWork = service.getClass().getMethod("onHandleWork", Intent.class);
                WORKER.execute(() -> {
                    try {
                        onHandleWork.invoke(service, work.getIntent());
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                });
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        // Always RESULT_SUCCESS, ignoring JobInfo constraints, unlike Android, which may refuse a
        // job or defer it.
        return JobScheduler.RESULT_SUCCESS;
    }
}
