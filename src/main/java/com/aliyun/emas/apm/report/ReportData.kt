/*
 * Bundles one event's id, time, JSON payload and sdk with optional app, device and user context.
 */
package com.aliyun.emas.apm.report

import org.json.JSONObject
import java.io.File

data class ReportData(


    val eventId: String,


    val eventTime: Long,


    val launchTime: Long? = null,


    val payload: JSONObject,


    val sdk: Sdk,


    val appInfo: AppInfo? = null,


    val sampleRate: Float,


    var sessionId: String?,


    var file: File? = null,


    val deviceInfo: DeviceInfo? = null,


    var path: String? = null,


    val needResponse: Boolean = false,


    val user: JSONObject? = null
) {
    /**
     * These fields are declared in the body, so data class equals, hashCode, toString and copy
     * leave them out.
     */
    var success: Boolean = false

    var errorMsg: String? = null

    var response: String? = null
}
