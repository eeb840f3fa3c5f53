/*
 * Holds an sdk's name and version and maps them to and from a JSONObject under matching keys.
 */
package com.aliyun.emas.apm.report

import org.json.JSONObject

data class Sdk(

    val version: String,

    val name: String
) {
    companion object {
        fun fromJson(json: JSONObject): Sdk {
            val name = json.getString("name")
            val version = json.getString("version")
            // The constructor takes version first, so the arguments are passed in that order.
            return Sdk(version, name)
        }
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("name", name)
        json.put("version", version)
        return json
    }
}
