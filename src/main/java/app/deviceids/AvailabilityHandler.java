/*
 * Reacts only to message code 1; any other code is logged and ignored. On code 1 it gets a status
 * from b using the application context and e_2.a. For status 1, 2, 3 or 9 it asks a for an intent,
 * wraps a non-null intent in an activity PendingIntent, and passes the status and that
 * PendingIntent (or null) to f. Other statuses do nothing.
 */
package app.deviceids;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public final class AvailabilityHandler extends E4.b_2 {
    public final d_2 availability;
    public final Context appContext;

    public AvailabilityHandler(d_2 googleApiAvailability, Context context) {
        // Uses the calling thread's looper when it has one, so messages run there; otherwise they
        // run on the main looper.
        super(Looper.myLooper() == null ? Looper.getMainLooper() : Looper.myLooper(), 5);
        this.availability = googleApiAvailability;
        // Only the application context is kept, so the handler never holds on to the context
        // passed in.
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void handleMessage(Message message) {
        int what = message.what;
        if (what != 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("Don't know how to handle this message: ");
            sb.append(what);
            Log.w("GoogleApiAvailability", sb.toString());
            return;
        }
        int version = e_2.a;
        d_2 googleApiAvailability = this.availability;
        Context context = this.appContext;
        int status = googleApiAvailability.b(context, version);
        int flag = f_2.c;
        if (status == 1 || status == 2 || status == 3 || status == 9) {
            Intent intent = googleApiAvailability.a(status, context, "n");
            PendingIntent pendingIntent = null;
            if (intent != null) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, 201326592);
            }
            googleApiAvailability.f(context, status, pendingIntent);
        }
    }
}
