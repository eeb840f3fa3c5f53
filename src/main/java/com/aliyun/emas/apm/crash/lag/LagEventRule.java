/*
 * Extends the generic event rule with a lag threshold in milliseconds, defaulting to 2000, and a
 * check of whether lag monitoring should run.
 */
package com.aliyun.emas.apm.crash.lag;

import com.aliyun.emas.apm.settings.EventRule;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LagEventRule extends EventRule {
    public long thresholdMillis = 2000L;
    public static final LagEventRuleCompanion companion = new LagEventRuleCompanion(null);

    public LagEventRule() {
    }

    public final long getThresholdMillis() {
        return this.thresholdMillis;
    }

    public final void setThresholdMillis(long thresholdMillis) {
        this.thresholdMillis = thresholdMillis;
    }

    /**
     * Active only when the base rule is enabled and its sample rate is above zero, so an enabled
     * rule with a rate of 0 still leaves monitoring off.
     */
    public final boolean isActive() {
        if (this.isEnable()) {
            if (this.getSampleRate() > 0) {
                return true;
            }
        }

        return false;
    }

    public static final class LagEventRuleCompanion {
        public LagEventRuleCompanion() {
        }

        public LagEventRuleCompanion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
