package com.aliyun.emas.apm.custom.event;

public final class R {
    private R() {
    }
}
