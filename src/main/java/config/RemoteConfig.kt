package config

/**
 * The SDK's config from the config server.
 */
data class RemoteConfig(
    val serviceStateConfig: ServiceStateConfig = ServiceStateConfig(),
)
