/*
 * Orders File objects by handing each pair to DumpFiles.Sorter.compare; a non-File argument fails
 * the cast with ClassCastException.
 */
package com.aliyun.emas.apm.mem.monitor;

import java.io.File;
import java.util.Comparator;

public final class FileComparator implements Comparator {
	@Override
	public final int compare(Object o1, Object o2) {
		return DumpFiles.Sorter.compare((File) o1, (File) o2);
	}
}
