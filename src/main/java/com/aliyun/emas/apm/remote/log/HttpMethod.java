/*
 * The HTTP verbs a request can use, one constant per method.
 */
package com.aliyun.emas.apm.remote.log;

public enum HttpMethod {
	DELETE, GET, HEAD, POST, PUT, OPTIONS;

	private HttpMethod() {
	}
}
