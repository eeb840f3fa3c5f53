/*
 * Supplies URL with handlers for http and https that wrap the platform handlers. Those platform
 * handlers are created once by reflection when the factory is built. Each createURLStreamHandler
 * call for either scheme returns a new InterceptingStreamHandler around the matching delegate, and
 * the secure flag is set only for https. Other schemes, or a delegate that could not be created,
 * give null, so URL falls back to its default handler lookup.
 */
package app.network;

import java.lang.reflect.Constructor;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class StreamHandlerFactory implements URLStreamHandlerFactory {
    public final URLStreamHandler httpHandler;
    public final URLStreamHandler httpsHandler;

    /**
     * Static and shared by every InterceptingStreamHandler. Once set to true, nothing sets it back
     * here, so wrapping stays off for the rest of the process.
     */
    public static final AtomicBoolean disabled = new AtomicBoolean(false);
    public static final String[] httpHandlerClasses = {"com.android.okhttp.HttpHandler"};
    public static final String[] httpsHandlerClasses = {"com.android.okhttp.HttpsHandler"};

    public StreamHandlerFactory() {
        this.httpHandler = createHandler(httpHandlerClasses);
        this.httpsHandler = createHandler(httpsHandlerClasses);
    }

    // Reflectively instantiates the first of the given classes that yields a URLStreamHandler.
    public static URLStreamHandler createHandler(String[] classNames) {
        for (String className : classNames) {
            try {
                Constructor declaredConstructor = Class.forName(className).getDeclaredConstructor(new Class[0]);
                declaredConstructor.setAccessible(true);
                Object newInstance = declaredConstructor.newInstance(new Object[0]);
                if (newInstance instanceof URLStreamHandler) {
                    return (URLStreamHandler) newInstance;
                }
            } catch (Throwable th) {
            }
        }
        return null;
    }

    @Override
    public final URLStreamHandler createURLStreamHandler(String protocol) {
        if (protocol == null) {
            return null;
        }
        // Locale.US keeps the case change independent of the device locale, so "HTTP" and "Https"
        // still match.
        protocol = protocol.toLowerCase(Locale.US);
        if ("http".equals(protocol)) {
            return this.httpHandler == null ? null : new InterceptingStreamHandler(this.httpHandler, false);
        } else {
            if ("https".equals(protocol)) {
                return this.httpsHandler == null ? null : new InterceptingStreamHandler(this.httpsHandler, true);
            } else {
                return null;
            }
        }
    }
}
