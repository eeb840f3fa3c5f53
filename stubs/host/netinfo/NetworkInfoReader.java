package netinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Stand-in for the network library's reader (another library, not served): the active network
 * as the platform reports it.
 */
public final class NetworkInfoReader {
    private NetworkInfoReader() {
    }

    public static NetworkInfo read(ConnectivityManager connectivityManager, Context context) {
        return connectivityManager.getActiveNetworkInfo();
    }
}
