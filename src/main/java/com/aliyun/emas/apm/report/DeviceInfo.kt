/*
 * Holds a fixed set of hardware and system properties of one device and converts them to and from
 * a JSONObject. fromJson reads each property under a key equal to its field name. toJson writes
 * them back under the same keys, plus one extra entry.
 */
package com.aliyun.emas.apm.report

import org.json.JSONObject

data class DeviceInfo(

    val brand: String,

    val model: String,

    val version: String,

    val language: String,

    val resolution: String,

    val arch: Int,

    val cores: Int,

    val ram: Long,

    val diskSpace: Long,

    val simulator: Boolean,

    val state: Int,

    val manufacturer: String,

    val modelClass: String,

    val jailbroken: Boolean
) {
    companion object {
        /**
         * Every key is required: a missing or mistyped value makes its getter throw JSONException
         * instead of falling back to a default.
         */
        fun fromJson(json: JSONObject): DeviceInfo = DeviceInfo(
            json.getString("brand"),
            json.getString("model"),
            json.getString("version"),
            json.getString("language"),
            json.getString("resolution"),
            json.getInt("arch"),
            json.getInt("cores"),
            json.getLong("ram"),
            json.getLong("diskSpace"),
            json.getBoolean("simulator"),
            json.getInt("state"),
            json.getString("manufacturer"),
            json.getString("modelClass"),
            json.getBoolean("jailbroken")
        )
    }

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("brand", brand)
        json.put("model", model)
        // The os value is a constant with no matching field, and fromJson does not read it, so it
        // appears only on output.
        json.put("os", "Android")
        json.put("version", version)
        json.put("language", language)
        json.put("resolution", resolution)
        json.put("arch", arch)
        json.put("cores", cores)
        json.put("ram", ram)
        json.put("diskSpace", diskSpace)
        json.put("simulator", simulator)
        json.put("state", state)
        json.put("manufacturer", manufacturer)
        json.put("modelClass", modelClass)
        json.put("jailbroken", jailbroken)
        return json
    }
}
