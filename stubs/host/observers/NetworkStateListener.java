package observers;

import android.net.NetworkInfo;

/**
 * Stand-in for the network library's listener (another library, not served).
 */
public interface NetworkStateListener {
    void onNetworkChanged(NetworkInfo networkInfo);
}
