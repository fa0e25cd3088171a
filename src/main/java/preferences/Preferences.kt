/*
 * Extends the key-value store with typed puts, typed reads and removal; getLong's default may be
 * null.
 */
package preferences

import keyvalue.KeyValueRepository

/**
 * The SDK's stored settings: strings, longs and booleans by key.
 */
interface Preferences : KeyValueRepository {
    fun remove(key: String)

    fun putBoolean(key: String, value: Boolean)

    fun putLong(key: String, value: Long)

    fun getLong(key: String, defaultValue: Long?): Long?

    fun getBoolean(key: String): Boolean
}
