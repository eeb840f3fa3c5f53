/*
 * Holds an enabled flag that starts true and has no setter, plus a state that starts at
 * TriState.NULL and accepts any enum.
 */
package com.aliyun.emas.apm.remote.log;

public abstract class StateHolder {
    private boolean enabled = true;

    private Enum state = TriState.NULL;

    public Enum getState() {
        return state;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setState(Enum state) {
        this.state = state;
    }

    public enum TriState {
        NULL, YES, NO
    }
}
