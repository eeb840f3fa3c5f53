package com.aliyun.emas.apm;

/**
 * The app's current user, recorded with each session's app execution.
 */
public enum UserInfo {
    INSTANCE;

    /**
     * Volatile so a user set on one thread is seen on others; both start null.
     */
    private volatile String userId;
    private volatile String userNick;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserNick() {
        return userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }
}
