/*
 * Stands in for a real HttpURLConnection, forwarding each call to the delegate while reporting
 * lifecycle points to the shared HttpCallTracker, with the delegate itself as the key. Building
 * the wrapper reports call start. The first of connect, getInputStream, getOutputStream or
 * getResponseCode reports connect start before it touches the delegate and connection end after
 * the delegate returns. IOExceptions are reported as call failures and rethrown, and disconnect
 * reports the end of the call. Several reports are posted as tasks to the NetworkMonitorThread
 * handler instead of running on the caller's thread. Body streams come back wrapped in monitored
 * streams tied to the delegate.
 */
package app.network;

import android.os.SystemClock;


import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.security.Permission;
import java.util.List;
import java.util.Map;

public final class TracedHttpURLConnection extends HttpURLConnection {
   public final HttpURLConnection delegate;
   public final Proxy proxy;
   public boolean connectReported;
   public boolean responseReported;
   /**
    * Guards both reported flags so that callers on different threads report each event only once.
    */
   public final Object lock = new Object();

   public TracedHttpURLConnection(HttpURLConnection connection, Proxy proxy, String url) {
      // The base class needs a URL, but every state question is answered by the delegate.
      super(connection.getURL());
      this.delegate = connection;
      this.proxy = proxy;
      // Call start is reported right away, on the thread that builds the wrapper.
      SharedMonitor.monitor.onCallStart(connection, url);
   }

   // Reports the end of connection setup at most once per connection.
   public final void reportResponse() {
      synchronized(this.lock) {
         if (!this.responseReported) {
            this.responseReported = true;
            HttpCallTracker monitor = SharedMonitor.monitor;
            HttpURLConnection connection = this.delegate;
            boolean usingProxy;
            // usingProxy can throw on some connection states, and any such failure is treated as
            // no proxy.
            if (connection != null) {
               try {
                  usingProxy = connection.usingProxy();
               } catch (Throwable e) {
                  usingProxy = false;
               }
            } else {
               usingProxy = false;
            }
            // The timestamp is taken on the caller's thread before posting, so a delay in the
            // handler queue does not shift the measured time.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            NetworkMonitorThread.holder.handler.post(new ConnectEndTask(monitor, connection, elapsedRealtime, usingProxy));
         }
      }
   }

   public final void addRequestProperty(String key, String value) {
      HttpURLConnection connection = this.delegate;
      connection.addRequestProperty(key, value);
      // Reached only if the delegate accepted the header. An exception from the delegate skips the
      // report.
      SharedMonitor.monitor.onRequestHeader(connection, key, value);
   }

   // Reports the start of connection setup at most once per connection.
   public final void reportConnect() {
      synchronized(this.lock) {
         if (!this.connectReported) {
            this.connectReported = true;
            HttpCallTracker monitor = SharedMonitor.monitor;
            HttpURLConnection connection = this.delegate;
            Proxy proxy = this.proxy;
            long elapsedRealtime = SystemClock.elapsedRealtime();
            NetworkMonitorThread.holder.handler.post(new CallEventTask(monitor, connection, elapsedRealtime, proxy, 1));
         }
      }
   }

   public final void connect() throws IOException {
      HttpURLConnection connection = this.delegate;
      // Runs before the real connect so the start time comes before any network work.
      this.reportConnect();

      try {
         connection.connect();
      } catch (IOException e) {
         SharedMonitor.monitor.onCallFailed(connection, e);
         throw e;
      }

      // Reached only when connect succeeded. A failed connect reports the failure and never the
      // connection end.
      this.reportResponse();
   }

   public final void disconnect() {
      HttpURLConnection connection = this.delegate;
      connection.disconnect();
      HttpCallTracker monitor = SharedMonitor.monitor;
      // The connection event is reported before the call end.
      monitor.onConnectionEvent(connection);
      monitor.onCallEnd(connection);
   }

   public final boolean getAllowUserInteraction() {
      return this.delegate.getAllowUserInteraction();
   }

   public final int getConnectTimeout() {
      return this.delegate.getConnectTimeout();
   }

   public final Object getContent() throws IOException {
      return this.delegate.getContent();
   }

   public final Object getContent(Class[] classes) throws IOException {
      return this.delegate.getContent(classes);
   }

   public final String getContentEncoding() {
      return this.delegate.getContentEncoding();
   }

   public final int getContentLength() {
      return this.delegate.getContentLength();
   }

   public final long getContentLengthLong() {
      return this.delegate.getContentLengthLong();
   }

   public final String getContentType() {
      return this.delegate.getContentType();
   }

   public final long getDate() {
      return this.delegate.getDate();
   }

   public final boolean getDefaultUseCaches() {
      return this.delegate.getDefaultUseCaches();
   }

   public final boolean getDoInput() {
      return this.delegate.getDoInput();
   }

   public final boolean getDoOutput() {
      return this.delegate.getDoOutput();
   }

   public final InputStream getErrorStream() {
      HttpURLConnection connection = this.delegate;
      InputStream errorStream = connection.getErrorStream();
      // With no error body the delegate returns null, and that null is passed through unwrapped.
      return errorStream == null ? null : new MonitoredInputStream(errorStream, connection);
   }

   public final long getExpiration() {
      return this.delegate.getExpiration();
   }

   public final String getHeaderField(int index) {
      return this.delegate.getHeaderField(index);
   }

   public final String getHeaderField(String name) {
      return this.delegate.getHeaderField(name);
   }

   public final long getHeaderFieldDate(String name, long defaultValue) {
      return this.delegate.getHeaderFieldDate(name, defaultValue);
   }

   public final String getHeaderFieldKey(int index) {
      return this.delegate.getHeaderFieldKey(index);
   }

   public final Map getHeaderFields() {
      return this.delegate.getHeaderFields();
   }

   public final long getIfModifiedSince() {
      return this.delegate.getIfModifiedSince();
   }

   public final InputStream getInputStream() throws IOException {
      HttpURLConnection connection = this.delegate;

      try {
         // Whichever entry point runs first records the start. Later calls do nothing because of
         // the connectReported flag.
         this.reportConnect();
         InputStream inputStream = connection.getInputStream();
         this.reportResponse();
         // Only the response-reading paths report this connection event. getOutputStream does not.
         SharedMonitor.monitor.onConnectionEvent(connection);
         return new MonitoredInputStream(inputStream, connection);
      } catch (IOException e) {
         SharedMonitor.monitor.onCallFailed(connection, e);
         throw e;
      }
   }

   public final boolean getInstanceFollowRedirects() {
      return this.delegate.getInstanceFollowRedirects();
   }

   public final long getLastModified() {
      return this.delegate.getLastModified();
   }

   public final OutputStream getOutputStream() throws IOException {
      HttpURLConnection connection = this.delegate;

      try {
         this.reportConnect();
         OutputStream outputStream = connection.getOutputStream();
         // For a request with a body, connection end is stamped when the output stream is handed
         // out. A later getResponseCode finds responseReported already set and does not stamp it
         // again.
         this.reportResponse();
         return new MonitoredOutputStream(outputStream, connection);
      } catch (IOException e) {
         SharedMonitor.monitor.onCallFailed(connection, e);
         throw e;
      }
   }

   public final Permission getPermission() throws IOException {
      return this.delegate.getPermission();
   }

   public final int getReadTimeout() {
      return this.delegate.getReadTimeout();
   }

   public final String getRequestMethod() {
      return this.delegate.getRequestMethod();
   }

   public final String getRequestProperty(String key) {
      return this.delegate.getRequestProperty(key);
   }

   public final Map<String, List<String>> getRequestProperties() {
      return this.delegate.getRequestProperties();
   }

   public final int getResponseCode() throws IOException {
      HttpURLConnection connection = this.delegate;

      try {
         this.reportConnect();
         int responseCode = connection.getResponseCode();
         this.reportResponse();
         SharedMonitor.monitor.onConnectionEvent(connection);
         return responseCode;
      } catch (IOException e) {
         SharedMonitor.monitor.onCallFailed(connection, e);
         throw e;
      }
   }

   public final String getResponseMessage() throws IOException {
      return this.delegate.getResponseMessage();
   }

   public final URL getURL() {
      return this.delegate.getURL();
   }

   public final boolean getUseCaches() {
      return this.delegate.getUseCaches();
   }

   public final void setAllowUserInteraction(boolean allow) {
      this.delegate.setAllowUserInteraction(allow);
   }

   public final void setChunkedStreamingMode(int chunkLength) {
      this.delegate.setChunkedStreamingMode(chunkLength);
   }

   public final void setConnectTimeout(int timeout) {
      this.delegate.setConnectTimeout(timeout);
   }

   public final void setDefaultUseCaches(boolean useCaches) {
      this.delegate.setDefaultUseCaches(useCaches);
   }

   public final void setDoInput(boolean doInput) {
      this.delegate.setDoInput(doInput);
   }

   public final void setDoOutput(boolean doOutput) {
      this.delegate.setDoOutput(doOutput);
   }

   public final void setFixedLengthStreamingMode(int contentLength) {
      this.delegate.setFixedLengthStreamingMode(contentLength);
   }

   public final void setFixedLengthStreamingMode(long contentLength) {
      this.delegate.setFixedLengthStreamingMode(contentLength);
   }

   public final void setIfModifiedSince(long ifModifiedSince) {
      this.delegate.setIfModifiedSince(ifModifiedSince);
   }

   public final void setInstanceFollowRedirects(boolean followRedirects) {
      this.delegate.setInstanceFollowRedirects(followRedirects);
   }

   public final void setReadTimeout(int timeout) {
      this.delegate.setReadTimeout(timeout);
   }

   public final void setRequestMethod(String requestMethod) throws ProtocolException {
      HttpURLConnection connection = this.delegate;
      connection.setRequestMethod(requestMethod);
      HttpCallTracker monitor = SharedMonitor.monitor;
      // The method goes to the tracker asynchronously and only after the delegate accepted it,
      // since setRequestMethod throws ProtocolException for a method it rejects.
      NetworkMonitorThread.holder.handler.post(new MethodTask(monitor, connection, requestMethod));
   }

   public final void setRequestProperty(String key, String value) {
      HttpURLConnection connection = this.delegate;
      connection.setRequestProperty(key, value);
      SharedMonitor.monitor.onRequestHeader(connection, key, value);
   }

   public final void setUseCaches(boolean useCaches) {
      this.delegate.setUseCaches(useCaches);
   }

   public final boolean usingProxy() {
      return this.delegate.usingProxy();
   }
}
