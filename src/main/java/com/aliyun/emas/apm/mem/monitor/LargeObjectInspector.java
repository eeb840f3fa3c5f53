package com.aliyun.emas.apm.mem.monitor;

import java.util.Collection;
import java.util.Map;

import r6.D1;
import r6.M2_2;
import r6.T2_2;
import r6.b2_2;
import r6.d2_2;
import r6.e2_2;

/**
 * Marks heap objects whose byte size reaches the threshold. The comparison is inclusive, so a size
 * equal to the threshold counts as large.
 */
public final class LargeObjectInspector implements M2_2, D1 {
	public static final Companion Companion = new Companion(null);
	private final Map sizeMap;
	private final int largeObjectThreshold;

	/**
	 * A non-positive configured threshold falls back to 1048576 bytes (1024 * 1024).
	 */
	private int effectiveThreshold() {
		return this.largeObjectThreshold > 0 ? this.largeObjectThreshold : 1048576;
	}

	@Override
	public void inspect(T2_2 reporter) {
		if (reporter == null) {
			throw new NullPointerException("reporter");
		}
		Collection leakTraceReasons = reporter.b;

		e2_2 heapObject = reporter.d;


		{
			d2_2 instance;
			// Throws NullPointerException here if reporter.d is null, before any size is checked.
			heapObject.getClass();
			if (heapObject instanceof d2_2) {
				instance = (d2_2) heapObject;
			}
			else {
				instance = null;
			}

			if (instance != null) {
				if (((int) instance.c.c - instance.b.e) >= effectiveThreshold()) {
					// The reason is appended to reporter.b; nothing is added below the threshold.
					leakTraceReasons.add("Large object used " + (((int) instance.c.c - instance.b.e)) + " bytes");
				}
			}
			else if (heapObject instanceof b2_2) {
				int byteSize = ((b2_2) heapObject).h();
				if (((b2_2) heapObject).l("android.graphics.Bitmap")) {
					// Bitmap pixel data is tracked separately in the size map
					Object numobj = sizeMap.get(heapObject.c());

					// Map values must be Integer, or a ClassCastException is thrown. A bitmap with
					// no entry adds 0.
					int extraSize = numobj != null ? ((Integer) numobj).intValue() : 0;
					byteSize = ((b2_2) heapObject).h() + extraSize;
				}

				if (byteSize >= effectiveThreshold()) {
					leakTraceReasons.add("Large object used " + (byteSize) + " bytes");
				}
			}
		}

	}

	/**
	 * Applies the same size rule as inspect, so both agree on which objects are large. Heap
	 * objects of any other kind return false.
	 */
	@Override
	public boolean isLeakingObject(e2_2 heapObject) {
		if (heapObject == null) {
			throw new NullPointerException("heapObject");
		}
		{
			d2_2 instance;
			if (heapObject instanceof d2_2) {
				instance = (d2_2) heapObject;
			}
			else {
				instance = null;
			}

			if (instance != null) {
				int usedBytes = ((int) instance.c.c - instance.b.e);
				return usedBytes >= effectiveThreshold();
			}

			else if (heapObject instanceof b2_2) {
				if (!((b2_2) heapObject).l("android.graphics.Bitmap")) {
					return ((b2_2) heapObject).h() >= effectiveThreshold();
				}
				Object numobj = sizeMap.get(heapObject.c());
				int extraSize = numobj != null ? ((Integer) numobj).intValue() : 0;
				int byteSize = ((b2_2) heapObject).h() + extraSize;
				return byteSize >= effectiveThreshold();
			}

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

		public Companion(E5.f_2 marker) {
			this();
		}
	}
}
