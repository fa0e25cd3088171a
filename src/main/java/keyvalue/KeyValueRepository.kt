package keyvalue

/**
 * Strings stored by key.
 */
interface KeyValueRepository {
    fun getString(key: String, defaultValue: String?): String?

    fun putString(key: String, value: String?)
}
