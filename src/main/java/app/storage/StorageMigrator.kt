package app.storage

import app.data.store.KeyValueStore
import keyvalue.KeyValueRepository
import preferences.SdkPreferenceRepository
import preferences.SdkPreferences
import repository.TaskRepository
import repository.TaskState
import scheduling.ScheduledTaskLoader

class StorageMigrator(
    legacyTaskRepository: ScheduledTaskLoader,
    taskRepository: TaskRepository,
    legacyKeyValueRepository: KeyValueStore,
    keyValueRepository: KeyValueRepository,
    sdkInSdkPreferenceRepository: SdkPreferenceRepository,
    secureInfoRepository: TaskState,
) {
    val legacyTasks: ScheduledTaskLoader = legacyTaskRepository
    val tasks: TaskRepository = taskRepository
    val legacyKeyValues: KeyValueRepository = legacyKeyValueRepository
    val keyValues: KeyValueRepository = keyValueRepository
    val sdkPreferences: SdkPreferences = sdkInSdkPreferenceRepository
    val secureInfo: TaskState = secureInfoRepository

    /**
     * Copies one string from the legacy store into the new store under the same key. A key with no
     * legacy value leaves the new store untouched rather than writing null.
     */
    fun migrateKey(key: String) {
        val value = legacyKeyValues.getString(key, null)
        if (value != null) {
            keyValues.putString(key, value)
        }
    }

    /**
     * Copies the legacy store's consent, collection state and config into the new store, and its
     * API key into the secure info. A value the new store already holds is newer and is kept, so a
     * later run (as on an upgrade) does not bring back what was changed since.
     */
    fun migrateFromLegacyDatabase() {
        listOf("collection_consent_given", "collection_enabled", "sdk_config_json-back")
            .filter { keyValues.getString(it, null) == null }
            .forEach(::migrateKey)
        if (secureInfo.getApiKey() == null) {
            legacyKeyValues.getString("api_key", null)?.let(secureInfo::setApiKey)
        }
    }
}
