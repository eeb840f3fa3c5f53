/*
 * Base holder for an HTTP message's URL, headers, body stream and content length; close releases
 * the body stream.
 */
package com.aliyun.emas.apm.remote.log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

abstract class HttpMessage {
	private InputStream content;
	private long contentLength;
	private String url;
	private Map headers;

	public HttpMessage() {
		this.headers = new HeaderMap();
	}

	public void setHeaders(Map headers) {
		if (this.headers == null) {
			this.headers = new HeaderMap();
		}

		// Existing headers are cleared first, so setHeaders replaces the whole set rather than
		// merging; addHeader adds a single entry.
		if (this.headers != null && this.headers.size() > 0) {
			this.headers.clear();
		}

		this.headers.putAll(headers);
	}

	public InputStream getContent() {
		return this.content;
	}

	public long getContentLength() {
		return this.contentLength;
	}

	public Map getHeaders() {
		return this.headers;
	}

	public String getUrl() {
		return this.url;
	}

	public void addHeader(String key, String value) {
		this.headers.put(key, value);
	}

	public void setContent(InputStream content) {
		this.content = content;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	/**
	 * The stream is nulled after closing, so a second close does nothing.
	 */
	public void close() throws IOException {
		if (this.content != null) {
			this.content.close();
			this.content = null;
		}

	}
}
