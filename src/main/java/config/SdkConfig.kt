package config

/**
 * The SDK's settings: whether it runs at all, and the endpoint its remote config is fetched from
 * (empty: none is fetched).
 */
data class SdkConfig(val enabled: Boolean, val configEndpoint: String)
