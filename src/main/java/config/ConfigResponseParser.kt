/*
 * Turns a config response into a RemoteConfig. It reads the global overrides first, then the
 * cross-task delays, then each task against those overrides. A JSONException anywhere becomes a
 * Failure carrying its message.
 */
package config

import app.task.DataUsageLimits
import i8.ServiceLocator
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Reads a config response: {"content": {lastModifiedAt, metaId, config_id, config_hash, cohort_id,
 * config}}, the form ConfigRepositoryImpl.saveBackConfig writes. The config object holds the global
 * overrides beside "task_config" (the cross-task delays), "tasks" and "use_telephony_call_state".
 */
class ConfigResponseParser(val mappers: ServiceLocator) {
    val overridesJson: ConfigOverridesJsonMapper
        get() = mappers.configOverridesJson()

    fun parseConfigResponse(response: String): ConfigResult {
        // Only JSONException is caught; a mapper that throws anything else ends the call with that
        // exception.
        return try {
            val content = JSONObject(response).getJSONObject("content")
            // content, config and tasks are required, so a missing one is a JSONException and
            // therefore a Failure.
            val config = content.getJSONObject("config")
            // Read with no fallback and at config level, so task_config, tasks and
            // use_telephony_call_state stay out of the overrides.
            val overrides = overridesJson.mapToConfigOverrides(config, null, true)
            // A missing task_config or cross_task_delays gives an empty delay list rather than a
            // failure.
            val delaysArray = config.optJSONObject("task_config")?.optJSONArray("cross_task_delays") ?: JSONArray()
            val delays = (0 until delaysArray.length()).map {
                mappers.crossTaskDelaysJson.primary.fromJson(delaysArray.getJSONObject(it))
            }
            // Each task's overrides fall back on the global ones. A task without jobs is dropped.
            val tasksArray = config.getJSONArray("tasks")
            val tasks = (0 until tasksArray.length()).mapNotNull {
                mappers.scheduleJsonMapper.parseJobInfo(tasksArray.getJSONObject(it), overrides, NO_DATA_USAGE_LIMITS)
            }
            // Every content key is required; only use_telephony_call_state has a default, which is
            // true.
            ConfigResult.Success(
                RemoteConfig(
                    content.getString("lastModifiedAt"),
                    content.getInt("metaId"),
                    content.getInt("config_id"),
                    content.getString("config_hash"),
                    content.getString("cohort_id"),
                    overrides,
                    TaskConfig(CrossTaskDelays(delays), tasks, config.optBoolean("use_telephony_call_state", true)),
                ),
            )
        } catch (e: JSONException) {
            ConfigResult.Failure("Invalid config response: ${e.message}")
        }
    }

    private companion object {
        // What a task without "data_usage_limits" gets: no limit, no usage, no app-status mode.
        val NO_DATA_USAGE_LIMITS = DataUsageLimits(0, 0, "")
    }
}
