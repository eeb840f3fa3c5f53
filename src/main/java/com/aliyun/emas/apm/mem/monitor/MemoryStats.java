/*
 * Holds one snapshot of the VmSize, VmRSS and Threads figures filled by ProcStatusReader; unset
 * fields stay 0, and only the thread count can be read back.
 */
package com.aliyun.emas.apm.mem.monitor;

public class MemoryStats {
	public void setVmSize(int vmSize) {
		this.vmSize = vmSize;

	}
	private int vmSize;

	public void setVmRss(int vmRss) {
		this.vmRss = vmRss;
	}

	public int getThreadCount() {
		return this.threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;

	}

	private int vmRss;

	private  int threadCount;
}
