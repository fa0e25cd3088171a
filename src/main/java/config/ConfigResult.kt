/*
 * A parsed config, or the message saying why parsing failed.
 */
package config

sealed class ConfigResult {
    data class Success(val config: RemoteConfig) : ConfigResult()

    data class Failure(val error: String) : ConfigResult()
}
