/*
 * Sits between URL and the platform HTTP or HTTPS handler so that the connections it opens can be
 * swapped for monitored wrappers. Each openConnection rebuilds the URL around the delegate
 * handler, lets the delegate open the real connection, and passes the result to wrapConnection.
 * Wrapping is skipped while the static disabled flag in StreamHandlerFactory is set. Any throwable
 * during wrapping sets that flag, so every handler returns plain connections from then on.
 */
package app.network;

import app.log.DebugLog;


import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import javax.net.ssl.HttpsURLConnection;

public final class InterceptingStreamHandler extends URLStreamHandler {
    public final URLStreamHandler delegate;
    /**
     * Only when true can a connection become a MonitoredHttpsConnection; otherwise even an HTTPS
     * connection gets the plain traced wrapper.
     */
    public final boolean secure;

    public InterceptingStreamHandler(URLStreamHandler urlStreamHandler, boolean secure) {
        this.delegate = urlStreamHandler;
        this.secure = secure;
    }

    // Wraps HTTP connections for monitoring; any failure disables interception globally.
    public final URLConnection wrapConnection(URL url, URLConnection urlConnection, Proxy proxy) {
        if (!StreamHandlerFactory.disabled.get()) {
            try {
                if (urlConnection instanceof HttpURLConnection) {
                    String urlString = url.toString();
                    // URLs the monitor declines pass through unwrapped.
                    if (!NetworkMonitorHolder.monitor.shouldIntercept(urlString)) {
                        return urlConnection;
                    }
                    return (this.secure && (urlConnection instanceof HttpsURLConnection))
                            ? new MonitoredHttpsConnection((HttpsURLConnection) urlConnection, proxy, urlString)
                            : new TracedHttpURLConnection((HttpURLConnection) urlConnection, proxy, urlString);
                }
            } catch (Throwable th) {
                StreamHandlerFactory.disabled.set(true);
                DebugLog.d("wrap failed, disable interceptor: " + th.getMessage());
            }
        }
        return urlConnection;
    }

    @Override
    public final URLConnection openConnection(URL url) throws IOException {
        // Building the URL with the delegate handler makes openConnection run in the delegate
        // instead of coming back into this handler.
        return wrapConnection(url, new URL(null, url.toString(), this.delegate).openConnection(), null);
    }

    @Override
    public final URLConnection openConnection(URL url, Proxy proxy) throws IOException {
        URL handlerUrl = new URL(null, url.toString(), this.delegate);
        return wrapConnection(url,
                proxy != null ? handlerUrl.openConnection(proxy) : handlerUrl.openConnection(),
                proxy);
    }
}
