/*
 * Keeps the active remote config in memory and mirrors it to the preferences store under the
 * "sdk_config_json-back" key. Construction seeds an empty placeholder and then tries to replace it
 * with the stored copy, parsed through the locator's configResponseParser. If parsing fails, the
 * error is reported, the stored entry and the "back" timestamp are cleared, and the placeholder
 * stays. saveBackConfig rebuilds that JSON from a successful result and updates memory and storage
 * together. All task lookups, overrides and settings read the single currentConfig field.
 */
package app.data.store

import config.ConfigDefaults
import config.ConfigOverrides
import config.ConfigResult
import config.CrossTaskDelays
import config.JobInfo
import config.RemoteConfig
import config.TaskConfig
import i8.ServiceLocator
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import preferences.Preferences
import repository.ConfigRepository

internal class ConfigRepositoryImpl(private val serviceLocator: ServiceLocator) : ConfigRepository {
    /**
     * Placeholder of empty strings, -1 numbers, empty overrides, no cross-task delays and
     * ConfigDefaults.emptyJobs, used until the init block runs.
     */
    private var currentConfig: RemoteConfig = RemoteConfig(
        "",
        -1,
        -1,
        "",
        "",
        ConfigOverrides.empty(),
        TaskConfig(CrossTaskDelays(emptyList()), ConfigDefaults.emptyJobs, true),
    )

    /**
     * Runs during construction, so the locator's preferences and configResponseParser must already
     * be usable when this repository is built.
     */
    init {
        loadStoredConfig()
    }

    override fun hasTask(taskName: String): Boolean {
        return currentConfig.taskConfig.tasks.any { it.name == taskName }
    }

    /**
     * Returns the whole current config with only the overrides swapped. For tasks [A with
     * overrides X], "A" gives overrides X, while an unknown name, or a task whose configOverrides
     * is null, keeps the global overrides. Duplicate names resolve to the first match.
     */
    override fun getConfigForTask(taskName: String): RemoteConfig {
        val taskConfig = currentConfig.taskConfig.tasks.find { it.name == taskName }
        val taskOverrides = taskConfig?.configOverrides ?: currentConfig.overrides
        return currentConfig.copy(
            overrides = taskOverrides,
        )
    }

    override val hasConfigId: Boolean
        get() = currentConfig.configHash.isNotEmpty()

    /**
     * The first task named "manual", or null when the config has none.
     */
    val manualTask: JobInfo?
        get() {
            return currentConfig.taskConfig.tasks.find { it.name == "manual" }
        }

    /**
     * Looked up from the locator on every call instead of being cached.
     */
    fun getKeyValueStore(): Preferences {
        return serviceLocator.getPreferences()
    }

    override fun storeSdkVersion() {
        getKeyValueStore().putString("sdk_version", "85.1.2")
    }

    override fun getCurrentConfig(): RemoteConfig {
        return currentConfig
    }

    /**
     * A missing key and a failed parse both fall through to the placeholder below. Only a
     * successful parse returns early with the stored config.
     */
    private fun loadStoredConfig() {
        val response = getKeyValueStore().getString("sdk_config_json-back", null)
        if (response != null) {
            val configMapResponse = serviceLocator.configResponseParser.parseConfigResponse(response)
            when (configMapResponse) {
                is ConfigResult.Success -> {
                    currentConfig = configMapResponse.config
                    log.d("Config: $currentConfig")
                    return
                }

                is ConfigResult.Failure -> {
                    log.d("response.message: ${configMapResponse.error}")
                    serviceLocator.crashReporter.log(
                        configMapResponse.error,
                        "ConfigRepositoryImpl: initialiseConfig()",
                    )
                    // Deleting the unreadable payload keeps the next construction from parsing it
                    // and failing again.
                    getKeyValueStore().remove("sdk_config_json-back")
                    // Sets the "back" long to -1, the same value getStoredLong returns when the
                    // key is absent.
                    resetBackTimeout()
                }
            }
        }
        currentConfig = RemoteConfig(
            "",
            -1,
            -1,
            "",
            "",
            ConfigOverrides.empty(),
            TaskConfig(CrossTaskDelays(emptyList()), ConfigDefaults.emptyJobs, true),
        )
        log.d("Config: $currentConfig")
    }

    /**
     * Writes the overrides JSON as the "config" body and adds task_config, tasks and
     * use_telephony_call_state to it. That body is then nested with the metadata fields under
     * "content", the shape loadStoredConfig hands to the parser.
     */
    override fun saveBackConfig(configMapResponse: ConfigResult.Success) {
        log.d("Update back config: ${configMapResponse.config}")
        val jb = serviceLocator.configResponseParser
        val config = configMapResponse.config
        val jsonContent: JSONObject = jb.overridesJson.toJson(config.overrides)
        val taskConfig = config.taskConfig
        val delaysJson = jb.mappers.crossTaskDelaysJson
        val taskConfigJson = JSONObject()
        // If mapping a delay throws, the error is reported and task_config is still written, but
        // without cross_task_delays.
        try {
            val delaysArray = JSONArray()
            for (delay in taskConfig.crossTaskDelays.delays) {
                delaysArray.put(delaysJson.primary.toJson(delay))
            }
            taskConfigJson.put("cross_task_delays", delaysArray)
        } catch (e: Exception) {
            delaysJson.secondary.report(e)
        }
        jsonContent.put("task_config", taskConfigJson)
        val msm = jb.mappers.scheduleJsonMapper
        var tasksArray: JSONArray
        // On a JSONException the partly filled array is discarded, so "tasks" is always written,
        // possibly empty.
        try {
            tasksArray = JSONArray()
            for (task in taskConfig.tasks) {
                tasksArray.put(msm.jobInfoToJson(task))
            }
        } catch (e: JSONException) {
            (msm.host as ServiceLocator).crashReporter.report(e)
            tasksArray = JSONArray()
        }
        jsonContent.put("tasks", tasksArray)
        jsonContent.put("use_telephony_call_state", taskConfig.useTelephonyCallState)
        val jo = JSONObject()
        jo.put("lastModifiedAt", config.lastModifiedAt)
        jo.put("metaId", config.metaId)
        jo.put("config_id", config.configId)
        jo.put("config_hash", config.configHash)
        jo.put("cohort_id", config.cohortId)
        jo.put("config", jsonContent)
        val jsonStr = JSONObject()
        jsonStr.put("content", jo)
        val str = jsonStr.toString()
        if (str.isNotEmpty()) {
            // Memory and storage change together, so a later construction reloads this same
            // config.
            currentConfig = configMapResponse.config
            getKeyValueStore().putString("sdk_config_json-back", str)
        }
    }

    override val taskSettings: TaskConfig
        get() {
            return currentConfig.taskConfig
        }

    override val defaultSettings: ConfigOverrides
        get() {
            return currentConfig.overrides
        }

    /**
     * Absent keys read as -1.
     */
    override fun getStoredLong(type: String): Long {
        val keyValueStore = getKeyValueStore()
        val result = keyValueStore.getLong(type, -1L)
        return result!!
    }

    override fun resetBackTimeout() {
        setStoredLong("back", -1L)
    }

    override fun setStoredLong(type: String, value: Long) {
        getKeyValueStore().putLong(type, value)
    }

    /**
     * True only when lastModifiedAt is non-empty, configId is not -1 and the task list differs
     * from ConfigDefaults.emptyJobs.
     */
    override val isConfigNonDefault: Boolean
        get() = currentConfig.lastModifiedAt.isNotEmpty() && currentConfig.configId != -1 && currentConfig.taskConfig.tasks != ConfigDefaults.emptyJobs
}
