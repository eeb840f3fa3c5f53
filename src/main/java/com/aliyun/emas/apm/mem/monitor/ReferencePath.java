/*
 * Describes one step of a leak trace: the class declaring the reference, the reference name and
 * type, the object's type name, and an optional Shark LeakingStatus with its reason, retained heap
 * size and retained object count. Four strings are required; the other four fields may be null.
 * equals and hashCode compare all eight fields. Companion.toJson writes the required fields always
 * and each optional one only when set, and JavaLeak.Companion.toJson calls it for every step in a
 * leak's path.
 */
package com.aliyun.emas.apm.mem.monitor;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

import shark.LeakTraceObject.LeakingStatus;

public final class ReferencePath {
	/**
	 * Not final, but no member here assigns it after construction.
	 */
	private String declaredClass;
    private final String reference;
    private final String referenceType;
    /**
     * May be null, in which case toJson writes no leakingStatus key.
     */
    private final LeakingStatus leakingStatus;
    private final String leakingStatusReason;
    private final String typeName;
    private final Integer retainedHeapByteSize;
    private final Integer retainedObjectCount;


	public static final Companion Companion = new Companion(null);

	public final String getDeclaredClass() {
		return this.declaredClass;
	}

	public final LeakingStatus getLeakingStatus() {
		return this.leakingStatus;
	}

	public final String getLeakingStatusReason() {
		return this.leakingStatusReason;
	}

	public final String getReference() {
		return this.reference;
	}

	public final String getReferenceType() {
		return this.referenceType;
	}

	public final Integer getRetainedHeapByteSize() {
		return this.retainedHeapByteSize;
	}

	public final Integer getRetainedObjectCount() {
		return this.retainedObjectCount;
	}

	public final String getTypeName() {
		return this.typeName;
	}


	/**
	 * Each field is folded in with multiplier 31 and a null optional field contributes 0; the
	 * retained object count is added last without a further multiply, and the field set matches
	 * equals.
	 */
	@Override
	public int hashCode() {
		int result = this.declaredClass.hashCode() * 31;
		result = (result + this.reference.hashCode()) * 31;
		result = (result + this.referenceType.hashCode()) * 31;
		result = (result + (leakingStatus == null ? 0 : leakingStatus.hashCode())) * 31;
		result = (result + (leakingStatusReason == null ? 0 : leakingStatusReason.hashCode())) * 31;
		result = (result + this.typeName.hashCode()) * 31;
		result = (result + (retainedHeapByteSize == null ? 0 : retainedHeapByteSize.hashCode())) * 31;
		return result + (retainedObjectCount == null ? 0 : retainedObjectCount.hashCode());
	}

	/**
	 * Throws NullPointerException naming the first null among declaredClass, reference,
	 * referenceType and typeName; leakingStatus, leakingStatusReason and both retained figures may
	 * be null.
	 */
	public ReferencePath(String declaredClass, String reference, String referenceType, LeakingStatus leakingStatus, String leakingStatusReason, String typeName, Integer retainedHeapByteSize, Integer retainedObjectCount) {
		super();
		if (declaredClass == null) {
			throw new NullPointerException("declaredClass");
		}
		if (reference == null) {
			throw new NullPointerException("reference");
		}
		if (referenceType == null) {
			throw new NullPointerException("referenceType");
		}
		if (typeName == null) {
			throw new NullPointerException("typeName");
		}
		this.declaredClass = declaredClass;
		this.reference = reference;
		this.referenceType = referenceType;
		this.leakingStatus = leakingStatus;
		this.leakingStatusReason = leakingStatusReason;
		this.typeName = typeName;
		this.retainedHeapByteSize = retainedHeapByteSize;
		this.retainedObjectCount = retainedObjectCount;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof ReferencePath)) {
			return false;
		}
		ReferencePath that = (ReferencePath) other;
		if (!Intrinsics.areEqual(this.declaredClass, that.declaredClass)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.reference, that.reference)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.referenceType, that.referenceType)) {
			return false;
		}
		// LeakingStatus is an enum, so reference comparison is value equality, and two null
		// statuses count as equal.
		if (leakingStatus != that.leakingStatus) {
			return false;
		}
		if (!Intrinsics.areEqual(leakingStatusReason, that.leakingStatusReason)) {
			return false;
		}
		if (!Intrinsics.areEqual(this.typeName, that.typeName)) {
			return false;
		}
		if (!Intrinsics.areEqual(retainedHeapByteSize, that.retainedHeapByteSize)) {
			return false;
		}
		if (!Intrinsics.areEqual(retainedObjectCount, that.retainedObjectCount)) {
			return false;
		}
		return true;
	}


	@Override
	public String toString() {
		return "ReferencePath(declaredClass=" + this.declaredClass + ", reference=" + this.reference + ", referenceType=" + this.referenceType + ", leakingStatus=" + leakingStatus + ", leakingStatusReason=" + leakingStatusReason + ", typeName=" + this.typeName + ", retainedHeapByteSize=" + retainedHeapByteSize + ", retainedObjectCount=" + retainedObjectCount + ")";
	}
	public static final  class Companion {
		private Companion() {
			super();
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		/**
		 * Throws NullPointerException for a null argument and returns null if any put throws
		 * JSONException, so callers get null instead of a partial object.
		 */
		public final JSONObject toJson(ReferencePath referencePath) {
			if (referencePath == null) {
				throw new NullPointerException("referencePath");
			}
			JSONObject json = new JSONObject();
			try {
				json.put("declaredClass", referencePath.getDeclaredClass());
				json.put("reference", referencePath.getReference());
				json.put("referenceType", referencePath.getReferenceType());
				LeakingStatus leakingStatus = referencePath.getLeakingStatus();
				if (leakingStatus != null) {
					// The status is written as its constant name, such as LEAKING, rather than as
					// an object.
					json.put("leakingStatus", leakingStatus.name());
				}
				String leakingStatusReason = referencePath.getLeakingStatusReason();
				if (leakingStatusReason != null) {
					json.put("leakingStatusReason", leakingStatusReason);
				}
				json.put("typeName", referencePath.getTypeName());
				Number retainedHeapByteSize = referencePath.getRetainedHeapByteSize();
				if (retainedHeapByteSize != null) {
					// Absent retained figures are omitted rather than written as null or 0.
					json.put("retainedHeapByteSize", retainedHeapByteSize.intValue());
				}
				Number retainedObjectCount = referencePath.getRetainedObjectCount();
				if (retainedObjectCount != null) {
					json.put("retainedObjectCount", retainedObjectCount.intValue());
				}
				return json;
			}
			 catch (JSONException ignore) {
				return null;
			}
		}
	}

}
