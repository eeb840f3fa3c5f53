/*
 * Wraps an HttpsURLConnection so the app keeps the usual API while the call's lifecycle is
 * reported to SharedMonitor.monitor. Every override forwards to the delegate, which does all the
 * real I/O. Construction reports call start. The first of connect, getInputStream, getResponseCode
 * or getOutputStream then reports request start before the network is touched and connect end once
 * it succeeds; the started and finished flags, guarded by lock, let each of these happen at most
 * once per instance. Timed events are posted as tasks to the NetworkMonitorThread handler; header
 * changes, failures and call end go to the tracker directly. Returned streams are wrapped so body
 * traffic is reported too.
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
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocketFactory;

public final class MonitoredHttpsConnection extends HttpsURLConnection {
    /**
     * Every overridden getter and setter uses this object, so settings applied through the wrapper
     * reach the connection that performs the request.
     */
    public final HttpsURLConnection delegate;
    /**
     * Not used for connecting; it is only handed unchanged to the request-start task.
     */
    public final Proxy proxy;
    /**
     * Set once by reportRequestStart; read and written only while holding lock.
     */
    public boolean started;
    /**
     * Set once by reportConnectEnd, under lock, so concurrent callers cannot both post a
     * connect-end task.
     */
    public boolean finished;
    public final Object lock = new Object();

    public MonitoredHttpsConnection(HttpsURLConnection delegate, Proxy proxy, String id) {
        // The superclass constructor needs a URL, so the delegate's URL is used.
        super(delegate.getURL());
        this.delegate = delegate;
        this.proxy = proxy;
        // Called synchronously on the constructing thread, so call start is recorded before any
        // task this wrapper posts.
        SharedMonitor.monitor.onCallStart(delegate, id);
    }

    // 连接建立完成后上报一次
    public final void reportConnectEnd() {
        synchronized (lock) {
            // Later calls return here. For example, getResponseCode followed by getInputStream
            // reports connect end only once.
            if (finished) return;
            finished = true;
            HttpCallTracker monitor = SharedMonitor.monitor;
            HttpURLConnection conn = delegate;
            boolean usingProxy;
            if (conn != null) {
                // A throwing usingProxy is treated as false, so reporting never turns a successful
                // I/O call into a failure.
                try {
                    usingProxy = conn.usingProxy();
                } catch (Throwable t) {
                    usingProxy = false;
                }
            } else {
                usingProxy = false;
            }
            // The time is taken on the caller's thread now, so the event reflects when the
            // connection finished rather than when the handler runs the task.
            long elapsed = SystemClock.elapsedRealtime();
            NetworkMonitorThread.holder.handler.post(new ConnectEndTask(monitor, conn, elapsed, usingProxy));
        }
    }

    // 请求开始时上报一次
    public final void reportRequestStart() {
        synchronized (lock) {
            // Ensures only one request-start task per connection, whichever I/O method runs first.
            if (started) return;
            started = true;
            long elapsed = SystemClock.elapsedRealtime();
            NetworkMonitorThread.holder.handler.post(new CallEventTask(SharedMonitor.monitor, delegate, elapsed, proxy, 1));
        }
    }

    @Override
    public void setRequestMethod(String method) throws ProtocolException {
        // The delegate is updated first; if it throws ProtocolException, no MethodTask is posted.
        delegate.setRequestMethod(method);
        NetworkMonitorThread.holder.handler.post(new MethodTask(SharedMonitor.monitor, delegate, method));
    }

    @Override
    public void addRequestProperty(String field, String newValue) {
        delegate.addRequestProperty(field, newValue);
        // Every header added or set is passed to onRequestHeader with its name and value, repeats
        // included.
        SharedMonitor.monitor.onRequestHeader(delegate, field, newValue);
    }

    @Override
    public void setRequestProperty(String field, String newValue) {
        delegate.setRequestProperty(field, newValue);
        SharedMonitor.monitor.onRequestHeader(delegate, field, newValue);
    }

    @Override
    public void connect() throws IOException {
        HttpURLConnection conn = delegate;
        // Request start is posted before connecting so it precedes connect end. On IOException,
        // finished stays false, so a later successful call can still report connect end.
        reportRequestStart();
        try {
            conn.connect();
            reportConnectEnd();
        } catch (IOException t) {
            // The failure is reported and then rethrown unchanged, so callers see the same
            // exception as without the wrapper.
            SharedMonitor.monitor.onCallFailed(conn, t);
            throw t;
        }
    }

    @Override
    public void disconnect() {
        HttpsURLConnection conn = delegate;
        // The connection event and call end are reported directly on this thread after the
        // delegate is disconnected.
        conn.disconnect();
        SharedMonitor.monitor.onConnectionEvent(conn);
        SharedMonitor.monitor.onCallEnd(conn);
    }

    @Override
    public InputStream getInputStream() throws IOException {
        HttpsURLConnection conn = delegate;
        try {
            // getInputStream may connect implicitly, so it reports the same start and end pair; if
            // connect() already ran, both reports return early.
            reportRequestStart();
            InputStream result = conn.getInputStream();
            reportConnectEnd();
            SharedMonitor.monitor.onConnectionEvent(conn);
            // The body stream is wrapped so byte counts and close reach the tracker for this same
            // delegate.
            return new MonitoredInputStream(result, conn);
        } catch (IOException t) {
            SharedMonitor.monitor.onCallFailed(conn, t);
            throw t;
        }
    }

    @Override
    public int getResponseCode() throws IOException {
        HttpURLConnection conn = delegate;
        try {
            reportRequestStart();
            // The same start and connect-end reporting as getInputStream, since asking for the
            // code may itself open the connection.
            int result = conn.getResponseCode();
            reportConnectEnd();
            SharedMonitor.monitor.onConnectionEvent(conn);
            return result;
        } catch (IOException t) {
            SharedMonitor.monitor.onCallFailed(conn, t);
            throw t;
        }
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        HttpURLConnection conn = delegate;
        try {
            reportRequestStart();
            OutputStream result = conn.getOutputStream();
            reportConnectEnd();
            // Unlike the input path, no onConnectionEvent is reported here. The stream is wrapped
            // so bytes written to the request body are counted.
            return new MonitoredOutputStream(result, conn);
        } catch (IOException t) {
            SharedMonitor.monitor.onCallFailed(conn, t);
            throw t;
        }
    }

    @Override
    public InputStream getErrorStream() {
        HttpURLConnection conn = delegate;
        // The delegate returns null when there is no error body; only a non-null stream is
        // wrapped, and nothing is reported here.
        InputStream result = conn.getErrorStream();
        return result == null ? null : new MonitoredInputStream(result, conn);
    }

    @Override
    public boolean usingProxy() {
        // From here on, overrides only forward to the delegate and report nothing.
        return delegate.usingProxy();
    }

    @Override
    public void setChunkedStreamingMode(int chunkLength) {
        delegate.setChunkedStreamingMode(chunkLength);
    }

    @Override
    public void setFixedLengthStreamingMode(int contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public void setFixedLengthStreamingMode(long contentLength) {
        delegate.setFixedLengthStreamingMode(contentLength);
    }

    @Override
    public Object getContent() throws IOException {
        return delegate.getContent();
    }

    @Override
    public Object getContent(Class[] types) throws IOException {
        return delegate.getContent(types);
    }

    @Override
    public String getCipherSuite() {
        return delegate.getCipherSuite();
    }

    @Override
    public Certificate[] getLocalCertificates() {
        return delegate.getLocalCertificates();
    }

    @Override
    public Certificate[] getServerCertificates() throws SSLPeerUnverifiedException {
        return delegate.getServerCertificates();
    }

    @Override
    public Principal getPeerPrincipal() throws SSLPeerUnverifiedException {
        return delegate.getPeerPrincipal();
    }

    @Override
    public Principal getLocalPrincipal() {
        return delegate.getLocalPrincipal();
    }

    @Override
    public void setHostnameVerifier(HostnameVerifier v) {
        delegate.setHostnameVerifier(v);
    }

    @Override
    public HostnameVerifier getHostnameVerifier() {
        return delegate.getHostnameVerifier();
    }

    @Override
    public void setSSLSocketFactory(SSLSocketFactory sf) {
        delegate.setSSLSocketFactory(sf);
    }

    @Override
    public SSLSocketFactory getSSLSocketFactory() {
        return delegate.getSSLSocketFactory();
    }

    @Override
    public void setInstanceFollowRedirects(boolean followRedirects) {
        delegate.setInstanceFollowRedirects(followRedirects);
    }

    @Override
    public boolean getInstanceFollowRedirects() {
        return delegate.getInstanceFollowRedirects();
    }

    @Override
    public String getResponseMessage() throws IOException {
        // Forwarded only; unlike getResponseCode it calls neither reportRequestStart nor
        // reportConnectEnd.
        return delegate.getResponseMessage();
    }

    @Override
    public String getHeaderField(int pos) {
        return delegate.getHeaderField(pos);
    }

    @Override
    public String getHeaderField(String name) {
        return delegate.getHeaderField(name);
    }

    @Override
    public long getHeaderFieldDate(String field, long defaultValue) {
        return delegate.getHeaderFieldDate(field, defaultValue);
    }

    @Override
    public String getHeaderFieldKey(int pos) {
        return delegate.getHeaderFieldKey(pos);
    }

    @Override
    public Map<String, List<String>> getHeaderFields() {
        return delegate.getHeaderFields();
    }

    @Override
    public void setDoInput(boolean newValue) {
        delegate.setDoInput(newValue);
    }

    @Override
    public boolean getDoInput() {
        return delegate.getDoInput();
    }

    @Override
    public void setDoOutput(boolean newValue) {
        delegate.setDoOutput(newValue);
    }

    @Override
    public boolean getDoOutput() {
        return delegate.getDoOutput();
    }

    @Override
    public void setAllowUserInteraction(boolean newValue) {
        delegate.setAllowUserInteraction(newValue);
    }

    @Override
    public boolean getAllowUserInteraction() {
        return delegate.getAllowUserInteraction();
    }

    @Override
    public void setUseCaches(boolean useCaches) {
        delegate.setUseCaches(useCaches);
    }

    @Override
    public boolean getUseCaches() {
        return delegate.getUseCaches();
    }

    @Override
    public void setIfModifiedSince(long ifModifiedSince) {
        delegate.setIfModifiedSince(ifModifiedSince);
    }

    @Override
    public long getIfModifiedSince() {
        return delegate.getIfModifiedSince();
    }

    @Override
    public void setDefaultUseCaches(boolean defaultUseCaches) {
        delegate.setDefaultUseCaches(defaultUseCaches);
    }

    @Override
    public boolean getDefaultUseCaches() {
        return delegate.getDefaultUseCaches();
    }

    @Override
    public void setConnectTimeout(int timeoutMillis) {
        delegate.setConnectTimeout(timeoutMillis);
    }

    @Override
    public int getConnectTimeout() {
        return delegate.getConnectTimeout();
    }

    @Override
    public void setReadTimeout(int timeoutMillis) {
        delegate.setReadTimeout(timeoutMillis);
    }

    @Override
    public int getReadTimeout() {
        return delegate.getReadTimeout();
    }

    @Override
    public URL getURL() {
        return delegate.getURL();
    }

    @Override
    public int getContentLength() {
        return delegate.getContentLength();
    }

    @Override
    public long getContentLengthLong() {
        return delegate.getContentLengthLong();
    }

    @Override
    public String getContentType() {
        return delegate.getContentType();
    }

    @Override
    public String getContentEncoding() {
        return delegate.getContentEncoding();
    }

    @Override
    public long getExpiration() {
        return delegate.getExpiration();
    }

    @Override
    public long getDate() {
        return delegate.getDate();
    }

    @Override
    public long getLastModified() {
        return delegate.getLastModified();
    }

    @Override
    public Permission getPermission() throws IOException {
        return delegate.getPermission();
    }

    @Override
    public String getRequestMethod() {
        return delegate.getRequestMethod();
    }

    @Override
    public String getRequestProperty(String key) {
        return delegate.getRequestProperty(key);
    }

    @Override
    public Map<String, List<String>> getRequestProperties() {
        return delegate.getRequestProperties();
    }
}
