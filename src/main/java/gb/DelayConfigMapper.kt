/*
 * Converts a CrossTaskDelay to and from an object with "group" and "delay_ms" keys, so toJson
 * output reads back to the same values.
 */
package gb

import config.CrossTaskDelay
import org.json.JSONObject

/**
 * One entry of the config's "cross_task_delays".
 */
class DelayConfigMapper {
    fun toJson(delay: CrossTaskDelay): JSONObject {
        return JSONObject().put("group", delay.group).put("delay_ms", delay.delayMs)
    }

    fun fromJson(json: JSONObject): CrossTaskDelay {
        // getString and getLong throw JSONException when a key is missing.
        return CrossTaskDelay(json.getString("group"), json.getLong("delay_ms"))
    }
}
