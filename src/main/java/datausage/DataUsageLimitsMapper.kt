/*
 * Converts a task's data-usage limits between JSON and DataUsageLimits. Reading falls back key by
 * key. mapToJson writes the three keys at the top level, so its output has to be placed under
 * "data_usage_limits" before mapToDataUsageLimits can read it back.
 */
package datausage

import app.task.DataUsageLimits
import org.json.JSONObject

class DataUsageLimitsMapper {
    /**
     * Reads the task's "data_usage_limits". Without it the fallback is used, and each absent key
     * keeps the fallback's value.
     */
    fun mapToDataUsageLimits(json: JSONObject, fallback: DataUsageLimits): DataUsageLimits {
        // optJSONObject gives null for a missing key or a value that is not an object, and either
        // case returns the whole fallback.
        val limits = json.optJSONObject("data_usage_limits") ?: return fallback
        // Example: {"data_usage_limits": {"data_limit": 500}} with a fallback of (100, 20, m)
        // gives (500, 20, m).
        return DataUsageLimits(
            limits.optLong("data_limit", fallback.dataLimit),
            limits.optLong("data_usage", fallback.dataUsage),
            limits.optString("app_status_mode", fallback.appStatusMode),
        )
    }

    fun mapToJson(dataUsageLimits: DataUsageLimits): JSONObject {
        // put returns the same object, so the three calls chain onto one JSONObject.
        return JSONObject()
            .put("data_limit", dataUsageLimits.dataLimit)
            .put("data_usage", dataUsageLimits.dataUsage)
            .put("app_status_mode", dataUsageLimits.appStatusMode)
    }
}
