/*
 * Broadcast receiver that, on every broadcast, reads fresh network state through NetworkInfoReader
 * using the stored ConnectivityManager and context, and passes the result to the listener. The
 * broadcast's own context and intent are ignored, so the state never comes from the intent.
 */
package net.ixrino;

import netinfo.NetworkInfoReader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import kotlin.jvm.internal.Intrinsics;

import observers.NetworkStateListener;

public final class NetworkChangeReceiver extends BroadcastReceiver {
    public final NetworkStateListener callback;
    public final ConnectivityManager connectivityManager;
    public final Context context;

    public NetworkChangeReceiver(NetworkStateListener listener, ConnectivityManager connectivityManager, Context context) {
        // Only these two are checked. listener may be null, and onReceive then ignores every
        // broadcast.
        Intrinsics.checkNotNullParameter(connectivityManager, "connectivityManager");
        Intrinsics.checkNotNullParameter(context, "context");
        this.callback = listener;
        this.connectivityManager = connectivityManager;
        this.context = context;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkStateListener listener = this.callback;
        if (listener != null) {
            // The state is read again on each broadcast rather than cached between calls.
            listener.onNetworkChanged(NetworkInfoReader.read(this.connectivityManager, this.context));
        }
    }
}
