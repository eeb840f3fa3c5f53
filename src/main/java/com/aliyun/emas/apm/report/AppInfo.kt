/*
 * Describes an app by name, version, build number and optional channel, and maps it to and from an
 * org.json JSONObject under matching keys.
 */
package com.aliyun.emas.apm.report

import org.json.JSONObject

data class AppInfo(

    val name: String,

    val version: String,

    val build: Int,

    val channel: String?
) {
    companion object {
        /**
         * getString and getInt throw JSONException when a required key is missing or has the wrong
         * type.
         */
        fun fromJson(json: JSONObject): AppInfo = AppInfo(
            json.getString("name"),
            json.getString("version"),
            json.getInt("build"),
            json.optString("channel")
        )
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("name", name)
        json.put("version", version)
        json.put("build", build)
        if (channel != null) {
            json.put("channel", channel)
        }
        return json
    }
}
