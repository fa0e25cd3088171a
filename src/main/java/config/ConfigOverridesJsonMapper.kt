/*
 * Merges overrides key by key and turns them back into JSONObject form.
 */
package config

import org.json.JSONObject

class ConfigOverridesJsonMapper {
    /**
     * The keys of json replace those of fallback. With isConfigLevel, json is the whole config
     * object, whose own keys (task_config, tasks, use_telephony_call_state) are not overrides.
     */
    fun mapToConfigOverrides(json: JSONObject, fallback: ConfigOverrides?, isConfigLevel: Boolean): ConfigOverrides {
        // The fallback text is parsed afresh, so the merge never alters the fallback, and a null
        // fallback starts from an empty object.
        val merged = JSONObject(fallback?.json ?: "{}")
        for (key in json.keys()) {
            if (!isConfigLevel || key !in CONFIG_KEYS) {
                // Values are replaced whole, not merged: fallback {"a":1,"b":{"x":1}} with json
                // {"b":{"y":2}} gives {"a":1,"b":{"y":2}}.
                merged.put(key, json.get(key))
            }
        }
        return ConfigOverrides(merged.toString())
    }

    // No overrides give an empty object.
    fun mapToJson(overrides: ConfigOverrides?): JSONObject {
        return overrides?.let { toJson(it) } ?: JSONObject()
    }

    fun toJson(overrides: ConfigOverrides): JSONObject {
        return JSONObject(overrides.json)
    }

    private companion object {
        val CONFIG_KEYS = setOf("task_config", "tasks", "use_telephony_call_state")
    }
}
