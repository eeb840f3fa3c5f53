/*
 * A MemCheck that rereads the thread count from ProcStatusReader at each check and fires after a
 * run of counts above the threshold, which is the rule's thread limit when positive and 700
 * otherwise.
 */
package com.aliyun.emas.apm.mem.monitor;

public  class ThreadCountRule implements MemCheck {
	public void reset() {
		this.exceedCount = 0;
		this.reason = "";
	}

	@Override
	public String getReason() {
		return this.reason;
	}

	@Override
	public boolean shouldTrigger(MemEventRule rule) {
		ProcStatusReader status = ProcStatusReader.getInstance();
		status.refresh();

		int current = status.getCurrent().getThreadCount();

		int threshold = 700;
		if (rule.getThreadNumThreshold() > 0) {
			threshold = rule.getThreadNumThreshold();

		}

		RequestEnvelope.INSTANCE.putAttribute("threadCount", Long.toString(current));
		RequestEnvelope.INSTANCE.putAttribute("threadNumThreshold", Integer.toString(threshold));

		// Example with threshold 700: counts 710, 720, 730 fire on the third check; a count of 700
		// or less in between clears the run, and after firing each further count above 700 fires
		// again.
		if (current > threshold) {
			this.exceedCount ++;

		}else {
			reset();
		}

		// triggers once the count has been above the threshold on three consecutive checks
		boolean exceedCountThresh = this.exceedCount >= 3;
		if (exceedCountThresh) {
			this.reason = "thread count is " + current + ", exceed threshold " + threshold;
		}

		return exceedCountThresh;
	}

	private String reason = "";
	private int exceedCount = 0;
}
