/*
 * Has no members, and the private constructor stops it from being instantiated.
 */
package com.aliyun.emas.apm.crash.lag;

public final class CrashLagUtils {
    private CrashLagUtils() {
    }
}
