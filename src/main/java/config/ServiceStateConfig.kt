package config

/**
 * Settings for reading the service state.
 */
data class ServiceStateConfig(val fiveGConfig: FiveGConfig = FiveGConfig())
