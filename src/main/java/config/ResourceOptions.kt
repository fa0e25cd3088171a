package config

/**
 * Where and as which client the API extractor asks for a video's streams.
 */
class ResourceOptions(
    @JvmField val baseUrl: String,
    @JvmField val apiKey: String,
    @JvmField val userAgent: String,
    @JvmField val clientName: String,
    @JvmField val clientVersion: String
)
