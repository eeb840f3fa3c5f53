/*
 * Holds one leak found during heap analysis: the GC root, a short description, the leak reason and
 * class, optional retained size and object count, a signature, and the chain of ReferencePath
 * steps leading to the object. Five strings and the path list are required at construction, while
 * the two Integer figures may be null. equals and hashCode compare all eight fields, so two leaks
 * with the same values and path are equal. Companion.toJson turns a leak into a JSONObject by
 * handing each path step to ReferencePath.Companion.toJson, and Payload.Companion.toJson calls it
 * for every leak in a payload.
 */
package com.aliyun.emas.apm.mem.monitor;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JavaLeak {
    private final String gcRoot;
    private final String shortDescription;
    private final String leakReason;
    private final String leakClass;
    private final Integer retainedSize;
    private final Integer retainedObjectCount;
    private final String signature;
    /**
     * The list is stored as passed in, not copied, and toJson casts every element to
     * ReferencePath, so it must hold only ReferencePath objects.
     */
    private List referencePath;



	/**
	 * Single shared Companion instance through which callers reach toJson.
	 */
	public static final Companion Companion = new Companion(null);

	public final String getGcRoot() {
		return this.gcRoot;
	}

	public final String getLeakClass() {
		return this.leakClass;
	}

	public final String getLeakReason() {
		return this.leakReason;
	}

	public final List getReferencePath() {
		return this.referencePath;
	}

	public final Integer getRetainedObjectCount() {
		return this.retainedObjectCount;
	}

	public final Integer getRetainedSize() {
		return this.retainedSize;
	}

	public final String getShortDescription() {
		return this.shortDescription;
	}

	public final String getSignature() {
		return this.signature;
	}



	/**
	 * Folds the fields in declaration order with multiplier 31, using 0 for a null retained size
	 * or count; the path hash is added last without a further multiply, and the field set matches
	 * equals, so equal leaks hash alike.
	 */
	@Override
	public int hashCode() {
		int result = this.gcRoot.hashCode() * 31;
		result = (result + this.shortDescription.hashCode()) * 31;
		result = (result + this.leakReason.hashCode()) * 31;
		result = (result + this.leakClass.hashCode()) * 31;
		result = (result + (retainedSize == null ? 0 : retainedSize.hashCode())) * 31;
		result = (result + (retainedObjectCount == null ? 0 : retainedObjectCount.hashCode())) * 31;
		result = (result + this.signature.hashCode()) * 31;
		return this.referencePath.hashCode() + result;
	}

	/**
	 * Throws NullPointerException naming the first null required argument; retainedSize and
	 * retainedObjectCount are the only arguments allowed to be null.
	 */
	public JavaLeak(String gcRoot, String shortDescription, String leakReason, String leakClass, Integer retainedSize, Integer retainedObjectCount, String signature, List referencePath) {
		super();
		if (gcRoot == null) {
			throw new NullPointerException("gcRoot");
		}
		if (shortDescription == null) {
			throw new NullPointerException("shortDescription");
		}
		if (leakReason == null) {
			throw new NullPointerException("leakReason");
		}
		if (leakClass == null) {
			throw new NullPointerException("leakClass");
		}
		if (signature == null) {
			throw new NullPointerException("signature");
		}
		if (referencePath == null) {
			throw new NullPointerException("referencePath");
		}
		this.gcRoot = gcRoot;
		this.shortDescription = shortDescription;
		this.leakReason = leakReason;
		this.leakClass = leakClass;
		this.retainedSize = retainedSize;
		this.retainedObjectCount = retainedObjectCount;
		this.signature = signature;
		this.referencePath = referencePath;
	}

	/**
	 * When bit 128 of defaults is set, the referencePath argument is ignored and a new empty ArrayList is
	 * used instead. No other bit of defaults has an effect here.
	 */
	public JavaLeak(String gcRoot, String shortDescription, String leakReason, String leakClass, Integer retainedSize, Integer retainedObjectCount, String signature, List referencePath, int defaults, DefaultConstructorMarker marker) {
		this(gcRoot, shortDescription, leakReason, leakClass, retainedSize, retainedObjectCount, signature, (defaults & 128) != 0 ? new ArrayList() : referencePath);
	}

	/**
	 * Intrinsics.areEqual is a null-safe equals, and the path lists compare element by element
	 * through List.equals, so the order of steps matters.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof JavaLeak)) {
			return false;
		}
		JavaLeak that = (JavaLeak) other;
		if (!Intrinsics.areEqual(this.gcRoot, that.gcRoot)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.shortDescription, that.shortDescription)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.leakReason, that.leakReason)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.leakClass, that.leakClass)) {
			return false;
		}
		if (!Intrinsics.areEqual(retainedSize, that.retainedSize)) {
			return false;
		}
		if (!Intrinsics.areEqual(retainedObjectCount, that.retainedObjectCount)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.signature, that.signature)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.referencePath, that.referencePath)) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "JavaLeak(gcRoot=" + this.gcRoot + ", shortDescription=" + this.shortDescription + ", leakReason=" + this.leakReason + ", leakClass=" + this.leakClass + ", retainedSize=" + retainedSize + ", retainedObjectCount=" + retainedObjectCount + ", signature=" + this.signature + ", referencePath=" + this.referencePath + ")";
	}
	public static final  class Companion {
		private Companion() {
			super();
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		/**
		 * Null Integer figures are left out of the object instead of written as null, and
		 * referencePath is always written, as an empty array when the list is empty. Returns null
		 * when any put throws JSONException, so callers must check the result;
		 * Payload.Companion.toJson drops such leaks.
		 */
		public final JSONObject toJson(JavaLeak javaLeak) {
			if (javaLeak == null) {
				throw new NullPointerException("javaLeak");
			}
			JSONObject obj = new JSONObject();
			try {
				obj.put("gcRoot", javaLeak.getGcRoot());
				obj.put("shortDescription", javaLeak.getShortDescription());
				obj.put("leakReason", javaLeak.getLeakReason());
				obj.put("leakClass", javaLeak.getLeakClass());
				Integer retainedSize = javaLeak.getRetainedSize();
				if (retainedSize != null) {
					obj.put("retainedSize", retainedSize.intValue());
				}
				Integer retainedObjectCount = javaLeak.getRetainedObjectCount();
				if (retainedObjectCount != null) {
					obj.put("retainedObjectCount", retainedObjectCount.intValue());
				}
				obj.put("signature", javaLeak.getSignature());
				JSONArray paths = new JSONArray();
				for (Object element : javaLeak.getReferencePath()) {
					// Only JSONException is caught, so a non-ReferencePath element ends the call
					// with ClassCastException.
					paths.put(ReferencePath.Companion.toJson((ReferencePath) element));
				}
				obj.put("referencePath", paths);
				return obj;
			}
			 catch (JSONException e) {
				return null;
			}
		}
	}
}
