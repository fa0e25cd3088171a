/*
 * Keeps the overrides as JSON text; empty() gives an object with no keys.
 */
package config

/**
 * Config values that replace the SDK's defaults, for every task or for one task, kept as the JSON
 * object text they came in.
 */
data class ConfigOverrides(val json: String) {
    companion object {
        fun empty() = ConfigOverrides("{}")
    }
}
