/*
 * Stores a scan position as a two-key JSON object and reads it back, so toJsonString and
 * fromJsonString round-trip the same latitude and longitude.
 */
package measurement

import org.json.JSONObject

/**
 * Where a Wi-Fi scan was taken, kept in a DiagnosticsReport as a JSON string.
 */
data class LocationInfo(
    val latitude: Double,
    val longitude: Double,
) {
    /**
     * Both coordinates are always written, since neither can be null.
     */
    fun toJsonString(): String =
        JSONObject().put("latitude", latitude).put("longitude", longitude).toString()

    companion object {
        /**
         * Null for no string; a string without the keys throws JSONException.
         */
        fun fromJsonString(json: String?): LocationInfo? {
            if (json == null) return null
            val map = JSONObject(json)
            return LocationInfo(map.getDouble("latitude"), map.getDouble("longitude"))
        }
    }
}
