/*
 * Converts adaptive playback settings and scheduled job definitions to and from JSON, and
 * evaluates filter conditions against context data. Each instance method casts `host` to the type
 * it needs: CrashReporter for the adaptive config methods, and ServiceLocator for the job methods
 * and the lazily cached sub-mappers. A method therefore works only on an instance built with the
 * matching constructor. Job parsing passes the nested schedule, overrides and data usage limits to
 * those mappers, and serialization writes the same keys back. The static matchers first pick a
 * value out of a JSON array context with `extractValue`, then test it with `matchesCondition`.
 */
package app.versioncheck.jobs

import app.task.DataUsageLimits
import config.AdaptiveConfig
import config.ConfigOverrides
import config.JobInfo
import crash.CrashReporter
import datausage.DataUsageLimitsMapper
import jobresult.JobResultDataMapper
import jsonutils.getBooleanOrNull
import jsonutils.getFloatOrNull
import jsonutils.getIntOrNull
import jsonutils.getLongOrNull
import jsonutils.putOptional
import jsonutils.toJsonArray
import jsonutils.toStringList
import i8.ServiceLocator
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import schedule.ScheduleConfigJsonMapper
import trigger.FilterCondition

/**
 * Converters, mappers and matchers of the various objects
 */
class ScheduleJsonMapper {

    // The dependency this mapper works with; its type depends on the constructor that was used
    val host: Any

    /**
     * Each constructor only stores its argument in `host`; no method below casts to
     * ExoPlayerVersionChecker or JobResultDataMapper.
     */
    constructor(exoPlayerVersionChecker: ExoPlayerVersionChecker) {
        host = exoPlayerVersionChecker
    }

    constructor(jobResultDataMapper: JobResultDataMapper) {
        host = jobResultDataMapper
    }

    constructor(crashReporter: CrashReporter) {
        host = crashReporter
    }

    constructor(serviceLocator: ServiceLocator) {
        host = serviceLocator
    }

    /* Schedule */
    val scheduleConfigMapper: ScheduleConfigJsonMapper
        get() {
            // The first read builds the mapper with the locator's crash reporter and stores it in
            // `_scheduleConfigJsonMapper`, so later reads through any mapper sharing that locator
            // reuse the one instance.
            val host = host as ServiceLocator
            return host._scheduleConfigJsonMapper
                ?: ScheduleConfigJsonMapper(host.crashReporter).also {
                    host._scheduleConfigJsonMapper = it
                }
        }

    private val dataUsageLimitsMapper: DataUsageLimitsMapper
        get() {
            // This uses the same lazy caching as `scheduleConfigMapper`, but the mapper is built
            // with no arguments and stored in `_dataUsageLimitsMapper`.
            val host = host as ServiceLocator
            return host._dataUsageLimitsMapper
                ?: DataUsageLimitsMapper().also {
                    host._dataUsageLimitsMapper = it
                }
        }

    /* Transforms */

    fun parseAdaptiveConfig(json: JSONObject?, fallbackConfig: AdaptiveConfig): AdaptiveConfig {
        // A null `json` returns `fallbackConfig` itself, and every key whose getter gives null
        // takes the fallback's field. For example, `{"bandwidth_fraction": 0.7}` yields the
        // fallback values with only `bandwidthFraction` set to 0.7.
        return json?.let {
            try {
                AdaptiveConfig(
                    minDurationForQualityIncreaseMs = getIntOrNull("min_duration_for_quality_increase_ms", it) ?: fallbackConfig.minDurationForQualityIncreaseMs,
                    maxDurationForQualityDecreaseMs = getIntOrNull("max_duration_for_quality_decrease_ms", it) ?: fallbackConfig.maxDurationForQualityDecreaseMs,
                    minDurationToRetainAfterDiscardMs = getIntOrNull("min_duration_to_retain_after_discard_ms", it) ?: fallbackConfig.minDurationToRetainAfterDiscardMs,
                    bandwidthFraction = getFloatOrNull("bandwidth_fraction", it) ?: fallbackConfig.bandwidthFraction,
                    initialBitrateEstimate = getLongOrNull("initial_bitrate_estimate", it) ?: fallbackConfig.initialBitrateEstimate,
                    slidingWindowMaxWeight = getIntOrNull("sliding_window_max_weight", it) ?: fallbackConfig.slidingWindowMaxWeight,
                    bandwidthOverride = getIntOrNull("bandwidth_override", it) ?: fallbackConfig.bandwidthOverride,

                    initialBitrateEstimateWifi = getLongOrNull("initial_bitrate_estimate_wifi", it) ?: fallbackConfig.initialBitrateEstimateWifi,
                    initialBitrateEstimate2g = getLongOrNull("initial_bitrate_estimate_2g", it) ?: fallbackConfig.initialBitrateEstimate2g,
                    initialBitrateEstimate3g = getLongOrNull("initial_bitrate_estimate_3g", it) ?: fallbackConfig.initialBitrateEstimate3g,
                    initialBitrateEstimateLte = getLongOrNull("initial_bitrate_estimate_lte", it) ?: fallbackConfig.initialBitrateEstimateLte,
                    initialBitrateEstimate5g = getLongOrNull("initial_bitrate_estimate_5g", it) ?: fallbackConfig.initialBitrateEstimate5g,
                    initialBitrateEstimate5gSa = getLongOrNull("initial_bitrate_estimate_5g_sa", it) ?: fallbackConfig.initialBitrateEstimate5gSa,
                    initialBitrateEstimate5gNsa = getLongOrNull("initial_bitrate_estimate_5g_nsa", it) ?: fallbackConfig.initialBitrateEstimate5gNsa,
                    initialBitrateEstimate5gMmwave = getLongOrNull("initial_bitrate_estimate_5g_mmwave", it) ?: fallbackConfig.initialBitrateEstimate5gMmwave,

                    liveTargetOffsetMs = getLongOrNull("live_target_offset_ms", it) ?: fallbackConfig.liveTargetOffsetMs,
                    liveMinOffsetMs = getLongOrNull("live_min_offset_ms", it) ?: fallbackConfig.liveMinOffsetMs,
                    liveMaxOffsetMs = getLongOrNull("live_max_offset_ms", it) ?: fallbackConfig.liveMaxOffsetMs,

                    ignoreDeviceScreenResolution = getBooleanOrNull("ignore_device_screen_resolution", it) ?: fallbackConfig.ignoreDeviceScreenResolution,

                    liveMinPlaybackSpeed = getFloatOrNull("live_min_playback_speed", it) ?: fallbackConfig.liveMinPlaybackSpeed,
                    liveMaxPlaybackSpeed = getFloatOrNull("live_max_playback_speed", it) ?: fallbackConfig.liveMaxPlaybackSpeed
                )
            } catch (e: JSONException) {
                (host as CrashReporter).reportExceptionWithMessage(e, "Can't mapTo() to AdaptiveConfig for input: $it")

                // A JSONException discards every field read so far and returns the whole fallback,
                // after reporting the exception with the input text.
                fallbackConfig
            }
        } ?: fallbackConfig
    }

    /**
     * This writes every field under the same keys that `parseAdaptiveConfig` reads, so the output
     * parses back to an equal set of values.
     */
    fun adaptiveConfigToJson(input: AdaptiveConfig): JSONObject {
        return try {
            JSONObject().apply {
                put("min_duration_for_quality_increase_ms", input.minDurationForQualityIncreaseMs)
                put("max_duration_for_quality_decrease_ms", input.maxDurationForQualityDecreaseMs)
                put("min_duration_to_retain_after_discard_ms", input.minDurationToRetainAfterDiscardMs)
                put("bandwidth_fraction", input.bandwidthFraction)
                put("initial_bitrate_estimate", input.initialBitrateEstimate)
                put("sliding_window_max_weight", input.slidingWindowMaxWeight)
                put("bandwidth_override", input.bandwidthOverride)

                put("initial_bitrate_estimate_wifi", input.initialBitrateEstimateWifi)
                put("initial_bitrate_estimate_2g", input.initialBitrateEstimate2g)
                put("initial_bitrate_estimate_3g", input.initialBitrateEstimate3g)
                put("initial_bitrate_estimate_lte", input.initialBitrateEstimateLte)
                put("initial_bitrate_estimate_5g", input.initialBitrateEstimate5g)
                put("initial_bitrate_estimate_5g_sa", input.initialBitrateEstimate5gSa)
                put("initial_bitrate_estimate_5g_nsa", input.initialBitrateEstimate5gNsa)
                put("initial_bitrate_estimate_5g_mmwave", input.initialBitrateEstimate5gMmwave)

                put("live_target_offset_ms", input.liveTargetOffsetMs)
                put("live_min_offset_ms", input.liveMinOffsetMs)
                put("live_max_offset_ms", input.liveMaxOffsetMs)

                put("ignore_device_screen_resolution", input.ignoreDeviceScreenResolution)

                put("live_min_playback_speed", input.liveMinPlaybackSpeed)
                put("live_max_playback_speed", input.liveMaxPlaybackSpeed)
            }
        } catch (e: JSONException) {
            (host as CrashReporter).reportException(e)

            // Any JSONException, such as one from a non-finite number, drops the partly filled
            // object; the caller gets an empty object after the exception is reported.
            JSONObject()
        }
    }

    /**
     * The keys "jobs", "schedule", "name", "execution_triggers" and "interruption_triggers" are
     * read with get* calls, which throw when a key is absent or has the wrong type. All other keys
     * use opt* calls with defaults.
     */
    @Throws(JSONException::class)
    fun parseJobInfo(json: JSONObject, fallbackOverrides: ConfigOverrides?, fallbackConfig: DataUsageLimits): JobInfo? {
        val tasks = json.getJSONArray("jobs").toStringList()
        // An empty task list means there is no job. It returns null before any other key is read,
        // so such an entry needs no schedule or name.
        if (tasks.isEmpty()) return null

        val scheduleConfig = scheduleConfigMapper.mapToScheduleConfig(json.getJSONObject("schedule"))

        // Overrides are mapped only when the object is present; otherwise `configOverrides` stays
        // null and `fallbackOverrides` is not consulted.
        val anyConfigOverrides = json.optJSONObject("config_overrides")
        val configOverrides = anyConfigOverrides?.let {
            (host as ServiceLocator).configOverridesJson().mapToConfigOverrides(it, fallbackOverrides, false)
        }

        val name = json.getString("name")
        // A missing endpoint becomes the empty string, not null.
        val dataEndpoint = json.optString("data_endpoint", "")

        val executionTriggers = json.getJSONArray("execution_triggers").toStringList()
        val interruptionTriggers = json.getJSONArray("interruption_triggers").toStringList()

        val isNetworkIntensive = json.optBoolean("is_network_intensive", false)
        val useCrossTaskDelay = json.optBoolean("use_cross_task_delay", false)
        // A missing resume task also becomes the empty string.
        val resumeFromTask = json.optString("reschedule_on_fail_from_this_task_onwards", "")

        // The whole job object is passed together with `fallbackConfig`, not a nested object.
        val dataUsageLimits = dataUsageLimitsMapper.mapToDataUsageLimits(json, fallbackConfig)

        val excludeFromSdkDataUsageLimits = json.optBoolean("excluded_from_sdk_data_usage_limits", false)

        // A missing or non-array "cross_task_delay_groups" gives an empty list.
        val crossTaskDelayGroups = json.optJSONArray("cross_task_delay_groups")?.toStringList().orEmpty()
        // A missing priority becomes 0.
        val priority = json.optInt("priority")

        // `optString` returns "" for an absent key, so both an absent and an empty regex end up as
        // null.
        val wifiSsidRegex = json.optString("wifi_ssid_regex").ifEmpty { null }

        return JobInfo(
            name = name,
            dataEndpoint = dataEndpoint,
            scheduleConfig = scheduleConfig,
            tasks = tasks,
            executionTriggers = executionTriggers,
            interruptionTriggers = interruptionTriggers,
            isNetworkIntensive = isNetworkIntensive,
            useCrossTaskDelay = useCrossTaskDelay,
            resumeFromTask = resumeFromTask,
            configOverrides = configOverrides,
            dataUsageLimits = dataUsageLimits,
            excludeFromSdkDataUsageLimits = excludeFromSdkDataUsageLimits,
            crossTaskDelayGroups = crossTaskDelayGroups,
            priority = priority,
            wifiSsidRegex = wifiSsidRegex
        )
    }

    /**
     * This writes the keys that `parseJobInfo` reads. "jobs", "schedule", "name" and both trigger
     * arrays are always written, so the result parses back unless the task list is empty.
     */
    @Throws(JSONException::class)
    fun jobInfoToJson(jobInfo: JobInfo): JSONObject {
        val json = JSONObject().put("name", jobInfo.name)
            .put("data_endpoint", jobInfo.dataEndpoint)
            .put("schedule", scheduleConfigMapper.mapToJson(jobInfo.scheduleConfig))
            .put("jobs", jobInfo.tasks.toJsonArray())
            .put("execution_triggers", jobInfo.executionTriggers.toJsonArray())
            .put("interruption_triggers", jobInfo.interruptionTriggers.toJsonArray())
            .put("is_network_intensive", jobInfo.isNetworkIntensive)
            .put("use_cross_task_delay", jobInfo.useCrossTaskDelay)
            .put("reschedule_on_fail_from_this_task_onwards", jobInfo.resumeFromTask)

        (host as ServiceLocator).configOverridesJson().mapToJson(jobInfo.configOverrides).takeIf { it.length() > 0 }?.let {
            // Overrides are written only when they map to a non-empty object, so a later parse
            // sees the key absent and yields null overrides.
            json.put("config_overrides", it)
        }

        dataUsageLimitsMapper.mapToJson(jobInfo.dataUsageLimits).takeIf { it.length() > 0 }?.let {
            // Empty data usage limits are left out in the same way.
            json.put("data_usage_limits", it)
        }

        json.put("excluded_from_sdk_data_usage_limits", jobInfo.excludeFromSdkDataUsageLimits)

        json.put("cross_task_delay_groups", jobInfo.crossTaskDelayGroups.toJsonArray())

        json.put("priority", jobInfo.priority)

        // The regex may be null, so it goes through `putOptional` rather than `put`.
        json.putOptional("wifi_ssid_regex", jobInfo.wifiSsidRegex)

        return json
    }

    /**
     * These matchers are static and use no `host`.
     */
    companion object {

        /* Matchers */

        @JvmStatic
        fun extractValue(
            splitCondition: List<*>,
            context: Any?,
            condition: FilterCondition
        ): Pair<FilterCondition, Any?> {
            // Both results start as the inputs, so a malformed context or a missing match returns
            // the original condition and context unchanged.
            var contextData: Any? = context

            var newCondition: FilterCondition = condition

            try {
                // `splitCondition` must have at least four elements, with the connection type at
                // index 2 and the key at index 3. A shorter list throws IndexOutOfBoundsException,
                // which is caught below.
                val type = splitCondition[2] as String
                val key = splitCondition[3] as String

                // The context's string form must be a JSON array, and each element's string form
                // must be a JSON object.
                val contextStringArray = JSONArray(context.toString())

                for (i in 0 until contextStringArray.length()) {
                    // For example, a context of
                    // `[{"registered":false,"type":"wifi"},{"registered":true,"type":"wifi","rssi":-60}]`
                    // with type "wifi" and key "rssi" skips the first entry and returns -60. An
                    // entry without "registered" throws, which ends the search with the values
                    // unchanged.
                    val jsonData = JSONObject(contextStringArray.get(i).toString())

                    // a registered connection of the requested type must exist
                    if (jsonData.getBoolean("registered") && jsonData.getString("type") == type) {
                        // Read first, so an entry without the key leaves the condition too.
                        contextData = jsonData[key]
                        // The new condition keeps the value and operator, and only the key is
                        // replaced.
                        newCondition =
                            FilterCondition(condition.value, key, condition.operator)
                        // The first registered entry of the requested type wins, and later entries
                        // are not examined.
                        break
                    }
                }
            } catch (e: IndexOutOfBoundsException) {
                // no data
            } catch (e: JSONException) {
                // no data
            }

            return Pair(newCondition, contextData)
        }

        @JvmStatic
        fun matchesCondition(condition: FilterCondition, value: Any?): Boolean {
            // A null value never matches, even for "!=".
            if (value == null) return false

            // Operators compare string forms. "contained" tests whether the value includes the
            // condition text; "in" tests the reverse. For example, value "lte" is "in" "wifi,lte".
            // Any unknown operator gives false.
            val matches = when (condition.operator) {
                "=" -> value.toString() == condition.value.toString()

                "!=" -> value.toString() != condition.value.toString()
                "contained" -> value.toString().contains(condition.value.toString())
                "in" -> condition.value.toString().contains(value.toString())

                ">", "<" -> {
                    // Each side is parsed as an Int first and as a Float only if that fails. A
                    // numeric comparison happens only when both sides land in the same kind.
                    var actualInt: Int? = null
                    var actualFloat: Float? = null
                    var expectedInt: Int? = null
                    var expectedFloat: Float? = null

                    when {
                        // A value such as "5.0" fails `toIntOrNull` and is read as a Float.
                        value.toString().toIntOrNull() != null -> actualInt = value.toString().toIntOrNull()
                        value.toString().toFloatOrNull() != null -> actualFloat = value.toString().toFloatOrNull()
                        else -> {
                            value.toString()
                        }
                    }

                    when {
                        // A null condition value fails both checks, leaving both expected numbers
                        // null.
                        condition.value?.toString()?.toIntOrNull() != null -> expectedInt = condition.value.toString().toIntOrNull()
                        condition.value?.toString()?.toFloatOrNull() != null -> expectedFloat = condition.value.toString().toFloatOrNull()

                        else -> {
                            condition.value.toString()
                        }
                    }

                    // For example, value "7" with condition "5" compares 7 > 5 as Ints and gives
                    // true.
                    if (actualInt != null && expectedInt != null) {
                        if (condition.operator == ">") {
                            value.toString()
                            condition.value.toString()

                            actualInt > expectedInt
                        } else {
                            value.toString()
                            condition.value.toString()

                            actualInt < expectedInt
                        }
                    } else if (actualFloat != null && expectedFloat != null) {
                        if (condition.operator == ">") {
                            value.toString()
                            condition.value.toString()

                            actualFloat > expectedFloat
                        } else {
                            value.toString()
                            condition.value.toString()

                            actualFloat < expectedFloat
                        }
                    } else {
                        condition.value.toString()
                        value.toString()

                        // Mixed kinds give false, as do non-numeric strings. For example, value
                        // "5" against condition "3.5" is an Int against a Float.
                        false
                    }
                }

                else -> false
            }

            value.toString()
            condition.value.toString()

            return matches
        }
    }
}
