/*
 * Bundles the result of one heap analysis for reporting: a type string, a start time, the list of
 * JavaLeak entries and an event type. equals and hashCode cover all four fields. Companion.toJson
 * writes type, startAt and the leaks, each converted through JavaLeak.Companion.toJson; eventType
 * takes part in equality but is not written to the JSON.
 */
package com.aliyun.emas.apm.mem.monitor;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Payload {
    private String type;
    private long startAt;
    private List leaks;
    private final String eventType;



	public static final Companion Companion = new Companion(null);

	public final String getEventType() {
		return this.eventType;
	}

	public final List getLeaks() {
		return this.leaks;
	}

	public final long getStartAt() {
		return this.startAt;
	}

	public final String getType() {
		return this.type;
	}



	@Override
	public int hashCode() {
		// startAt enters through Long.hashCode, which folds the 64-bit value into an int;
		// eventType's hash is added last without a further multiply.
		int result = this.type.hashCode() * 31;
		result = (result + Long.hashCode(this.startAt)) * 31;
		result = (this.leaks.hashCode() + result) * 31;
		return this.eventType.hashCode() + result;
	}

	/**
	 * leaks is stored as passed in, and toJson casts each element to JavaLeak, so only JavaLeak
	 * objects belong in it.
	 */
	public Payload(String type, long startAt, List leaks, String eventType) {
		super();
		if (type == null) {
			throw new NullPointerException("type");
		}
		if (leaks == null) {
			throw new NullPointerException("leaks");
		}
		if (eventType == null) {
			throw new NullPointerException("eventType");
		}
		this.type = type;
		this.startAt = startAt;
		this.leaks = leaks;
		this.eventType = eventType;
	}

	/**
	 * When bit 4 of defaults is set, the leaks argument is ignored and a new empty ArrayList is used.
	 */
	public Payload(String type, long startAt, List leaks, String eventType, int defaults, DefaultConstructorMarker marker) {
		this(type, startAt, (defaults & 4) != 0 ? new ArrayList() : leaks, eventType);
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof Payload)) {
			return false;
		}
		Payload that = (Payload) other;
		if (!Intrinsics.areEqual(this.type, that.type)) {
			return false;
		}
		if (this.startAt != that.startAt) {
			return false;
		}
		if (!Intrinsics.areEqual(this.leaks, that.leaks)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.eventType, that.eventType)) {
			return false;
		}
		return true;
	}


	@Override
	public String toString() {
		return "Payload(type=" + this.type + ", startAt=" + this.startAt + ", leaks=" + this.leaks + ", eventType=" + this.eventType + ")";
	}
	public static final  class Companion {
		private Companion() {
			super();
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		/**
		 * Throws NullPointerException for a null payload and returns null when a put throws
		 * JSONException; a non-JavaLeak element escapes as ClassCastException.
		 */
		public final JSONObject toJson(Payload payload) {
			if (payload == null) {
				throw new NullPointerException("payload");
			}
			JSONObject root = new JSONObject();
			try {
				root.put("type", payload.getType());
				root.put("startAt", payload.getStartAt());
				JSONArray leaksArray = new JSONArray();
				for (Object element : payload.getLeaks()) {
					JavaLeak it = (JavaLeak) element;

					JSONObject procedure = JavaLeak.Companion.toJson(it);

					// A leak whose own serialization failed is dropped, so the array can be
					// shorter than getLeaks().
					if (procedure != null) {
						leaksArray.put(procedure);
					}
				}
				root.put("leaks", leaksArray);
				return root;
			}
			 catch (JSONException e) {
				return null;
			}
		}
	}
}
