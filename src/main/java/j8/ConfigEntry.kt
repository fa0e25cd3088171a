package j8

/**
 * A configured endpoint: its id and its URL.
 */
data class ConfigEntry(val id: String, val url: String)
