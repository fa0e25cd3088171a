/*
 * Exposes the active remote config, per-task lookups and a few stored counters; getStoredLong and
 * setStoredLong key longs by a type string.
 */
package repository

import config.ConfigOverrides
import config.ConfigResult
import config.RemoteConfig
import config.TaskConfig

/**
 * The SDK's remote config in use, and the longs stored beside it.
 */
interface ConfigRepository {
    val hasConfigId: Boolean
    val taskSettings: TaskConfig
    val defaultSettings: ConfigOverrides
    val isConfigNonDefault: Boolean

    fun hasTask(taskName: String): Boolean

    fun getConfigForTask(taskName: String): RemoteConfig

    fun storeSdkVersion()

    fun getCurrentConfig(): RemoteConfig

    /**
     * Takes only a successful fetch result.
     */
    fun saveBackConfig(configMapResponse: ConfigResult.Success)

    fun getStoredLong(type: String): Long

    fun resetBackTimeout()

    fun setStoredLong(type: String, value: Long)
}
