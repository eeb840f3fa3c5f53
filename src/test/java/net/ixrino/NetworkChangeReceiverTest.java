/*
 * Calls NetworkChangeReceiver.onReceive directly with a connectivity-change intent. It checks that
 * the listener received exactly one NetworkInfo, equal to the active network that the
 * ConnectivityManager reports.
 */
package net.ixrino;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    @Test
    public void connectivityBroadcastReachesTheListenerWithTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<NetworkInfo> received = new ArrayList<>();
        // onReceive is called directly, so no receiver registration or broadcast delivery takes
        // part; the listener just collects what it is given.
        new NetworkChangeReceiver(received::add, connectivity, context)
                .onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // One broadcast gives exactly one listener call.
        assertEquals(1, received.size());
        assertEquals(connectivity.getActiveNetworkInfo(), received.get(0));
    }
}
