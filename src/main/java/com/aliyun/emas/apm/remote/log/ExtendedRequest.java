/*
 * A RequestBase that also carries per-call context: an Android context, app and device ids, and a
 * raw extras map.
 */
package com.aliyun.emas.apm.remote.log;

import android.content.Context;

import java.util.Map;

public class ExtendedRequest extends RequestBase {
	public Map extras;
	public Context context = null;
	public String appKey = null;
	public String appId = null;
	public String deviceId = null;

	public ExtendedRequest() {
	}

	/**
	 * Copies every request field and the body reference from another request; a null source leaves
	 * this object unchanged, and the extra fields are never touched.
	 */
	public void copyFrom(RequestBase requestBase) {
		if (requestBase != null) {
			this.version = requestBase.version;
			this.type = requestBase.type;
			this.requestId = requestBase.requestId;
			this.timestamp = requestBase.timestamp;
			this.flags = requestBase.flags;
			this.priority = requestBase.priority;
			this.timeout = requestBase.timeout;
			this.retryCount = requestBase.retryCount;
			this.body = requestBase.body;
		}

	}
}
