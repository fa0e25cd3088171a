/*
 * Implements Preferences on a key/value table whose "id" column holds the key and whose value is
 * text. Booleans and longs are stored as their string form and parsed on read. Every access locks
 * on the dataSource object, so calls from different threads run one at a time.
 */
package app.data.store

import database.DataSource
import entity.KeyValueEntity
import preferences.Preferences
import table.Table

class KeyValueStore(
    private val dataSource: DataSource,
    private val keyValueTable: Table<KeyValueEntity>,
) : Preferences {
    override fun remove(key: String) {
        synchronized(dataSource) {
            synchronized(dataSource) {
                dataSource.delete(keyValueTable, "id", listOf(key))
            }
        }
    }

    // A null value clears the key.
    override fun putString(key: String, value: String?) {
        // A null value deletes the key instead of storing anything.
        if (value == null) return remove(key)
        synchronized(dataSource) {
            val tableRow = KeyValueEntity(key, value)
            val contentValues = keyValueTable.toValues(tableRow)
            dataSource.insert(keyValueTable, contentValues)
        }
    }

    override fun putBoolean(key: String, value: Boolean) {
        synchronized(dataSource) {
            putString(key, value.toString())
        }
    }

    override fun putLong(key: String, value: Long) {
        synchronized(dataSource) {
            putString(key, value.toString())
        }
    }

    override fun getString(key: String, defaultValue: String?): String? {
        synchronized(dataSource) {
            val row = findRow(key)
            if (row != null) {
                log.d("getString result: $row")
                return row.value
            }
        }
        return defaultValue
    }

    override fun getLong(key: String, defaultValue: Long?): Long? {
        synchronized(dataSource) {
            val row = findRow(key)
            if (row != null) {
                log.d("getLong result: $row")
                // Parses the stored text, so a non-numeric value throws a NumberFormatException.
                return row.value.toLong()
            }
        }
        return defaultValue
    }

    override fun getBoolean(key: String): Boolean {
        synchronized(dataSource) {
            val row = findRow(key)
            if (row != null) {
                log.d("getBoolean result: $row")
                // Only "true", ignoring case, reads as true. A missing key also reads as false.
                return row.value.toBoolean()
            }
        }
        return false
    }

    /**
     * Matches the key against the "id" column and takes the first row.
     */
    private fun findRow(key: String): KeyValueEntity? {
        synchronized(dataSource) {
            return dataSource.query(keyValueTable, arrayListOf("id"), arrayListOf(key)).firstOrNull()
        }
    }
}
