package repository

import config.RemoteConfig

/**
 * Holds the SDK's config.
 */
interface ConfigRepository {
    fun getCurrentConfig(): RemoteConfig
}
