/*
 * Marks heap objects as large once their byte size reaches a threshold, serving Shark in two
 * roles: as an ObjectInspector it adds a "Large object used N bytes" leaking reason, and as a
 * LeakingObjectFilter it reports the same objects as leaking. Primitive arrays are measured with
 * readByteSize and instances with getByteSize, and android.graphics.Bitmap instances also add the
 * extra size stored in sizeMap under their object id. Both methods resolve the threshold through
 * effectiveThreshold on every call.
 */
package com.aliyun.emas.apm.mem.monitor;

import java.util.Collection;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

import shark.FilteringLeakingObjectFinder.LeakingObjectFilter;
import shark.HeapObject;
import shark.HeapObject.HeapInstance;
import shark.HeapObject.HeapPrimitiveArray;
import shark.ObjectInspector;
import shark.ObjectReporter;

public final class LargeObjectInspector implements ObjectInspector, LeakingObjectFilter {
	public static final Companion Companion = new Companion(null);
	/**
	 * Keyed by heap object id; values are cast to Integer, and an id with no entry adds 0 bytes.
	 */
	private final Map sizeMap;
	private final int largeObjectThreshold;

	/**
	 * A non-positive configured value, such as the -1 that
	 * MemEventRule.getJavaLargeObjectThresholdBytes returns when unset, selects 1048576 bytes; a
	 * value of 524288 is used as is.
	 */
	private int effectiveThreshold() {
		return this.largeObjectThreshold > 0 ? this.largeObjectThreshold : 1048576;
	}

	@Override
	public void inspect(ObjectReporter reporter) {
		if (reporter == null) {
			throw new NullPointerException("reporter");
		}
		Collection leakTraceReasons = reporter.getLeakingReasons();

		HeapObject heapObject = reporter.getHeapObject();


		{
			HeapPrimitiveArray instance;
			// Throws NullPointerException here if the reporter has no heap object, before any size is checked.
			heapObject.getClass();
			if (heapObject instanceof HeapPrimitiveArray) {
				instance = (HeapPrimitiveArray) heapObject;
			}
			else {
				instance = null;
			}

			if (instance != null) {
				// The test is inclusive: a 1048576-byte array meets the default threshold.
				if (instance.readByteSize() >= effectiveThreshold()) {
					// The reason is appended to reporter.getLeakingReasons(); nothing is added below the threshold.
					leakTraceReasons.add("Large object used " + (instance.readByteSize()) + " bytes");
				}
			}
			else if (heapObject instanceof HeapInstance) {
				int byteSize = ((HeapInstance) heapObject).getByteSize();
				// Example: a Bitmap with a 48-byte shallow size and a sizeMap entry of 1048576
				// totals 1048624 bytes, which reaches the default threshold and gets a reason.
				if (((HeapInstance) heapObject).instanceOf("android.graphics.Bitmap")) {
					// Bitmap pixel data is tracked separately in the size map
					Object numobj = sizeMap.get(heapObject.getObjectId());

					int extraSize = numobj != null ? ((Integer) numobj).intValue() : 0;
					byteSize = ((HeapInstance) heapObject).getByteSize() + extraSize;
				}

				if (byteSize >= effectiveThreshold()) {
					leakTraceReasons.add("Large object used " + (byteSize) + " bytes");
				}
			}
		}

	}

	@Override
	public boolean isLeakingObject(HeapObject heapObject) {
		if (heapObject == null) {
			throw new NullPointerException("heapObject");
		}
		{
			HeapPrimitiveArray instance;
			if (heapObject instanceof HeapPrimitiveArray) {
				instance = (HeapPrimitiveArray) heapObject;
			}
			else {
				instance = null;
			}

			if (instance != null) {
				int usedBytes = instance.readByteSize();
				return usedBytes >= effectiveThreshold();
			}

			else if (heapObject instanceof HeapInstance) {
				if (!((HeapInstance) heapObject).instanceOf("android.graphics.Bitmap")) {
					return ((HeapInstance) heapObject).getByteSize() >= effectiveThreshold();
				}
				Object numobj = sizeMap.get(heapObject.getObjectId());
				int extraSize = numobj != null ? ((Integer) numobj).intValue() : 0;
				int byteSize = ((HeapInstance) heapObject).getByteSize() + extraSize;
				return byteSize >= effectiveThreshold();
			}

			// Class objects and object arrays never count as large.
			return false;
		}

	}

	public LargeObjectInspector(Map sizeMap, int largeObjectThreshold) {
		super();
		if (sizeMap == null) {
			throw new NullPointerException("sizeMap");
		}
		this.sizeMap = sizeMap;
		this.largeObjectThreshold = largeObjectThreshold;
	}

	public static final  class Companion {
		private Companion() {
			super();
		}

		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
