/*
 * A MemCheck that fires whenever the triggered flag is set through setTriggered; shouldTrigger
 * does not clear the flag, so every check fires until setTriggered(false).
 */
package com.aliyun.emas.apm.mem.monitor;

public final class ManualTrigger implements MemCheck {
	private boolean triggered;

	@Override
	public boolean shouldTrigger(MemEventRule rule) {
		if (rule == null) {
			throw new NullPointerException("rule");
		}
		return this.triggered;
	}

	@Override
	public String getReason() {
		return "manual trigger mem analysis";
	}

	public final void setTriggered(boolean triggered) {
		this.triggered = triggered;
	}
}
