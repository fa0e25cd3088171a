/*
 * Holds one row per key: id is the primary key, so a second row with the same id breaks
 * uniqueness, and a null value breaks NOT NULL.
 */
package table

import android.content.ContentValues
import android.database.Cursor
import entity.KeyValueEntity

/**
 * The preferences table: the key in "id", its value as a string in "value".
 */
object KeyValueTable : Table<KeyValueEntity> {
    override val name = "key_value"

    override val columns = listOf("id TEXT PRIMARY KEY", "value TEXT NOT NULL")

    override fun toValues(row: KeyValueEntity): ContentValues {
        val values = ContentValues()
        values.put("id", row.id)
        values.put("value", row.value)
        return values
    }

    /**
     * Both columns are read as strings, and a cursor without either of them throws.
     */
    override fun fromCursor(cursor: Cursor): KeyValueEntity {
        return KeyValueEntity(
            cursor.getString(cursor.getColumnIndexOrThrow("id")),
            cursor.getString(cursor.getColumnIndexOrThrow("value")),
        )
    }
}
