/*
 * Each table object gives its name, columns and row mapping, and createStatement is built from the
 * first two.
 */
package table

import android.content.ContentValues
import android.database.Cursor

/**
 * One table of the SDK's database and the mapping between its rows and T.
 */
interface Table<T> {
    val name: String

    // Column definitions as SQL writes them, e.g. "id INTEGER PRIMARY KEY".
    val columns: List<String>

    /**
     * For KeyValueTable this gives CREATE TABLE IF NOT EXISTS key_value (id TEXT PRIMARY KEY,
     * value TEXT NOT NULL); IF NOT EXISTS makes it a no-op on a table that is already there, so
     * new columns never reach an existing table this way.
     */
    val createStatement: String
        get() = "CREATE TABLE IF NOT EXISTS $name (${columns.joinToString(", ")})"

    fun toValues(row: T): ContentValues

    // Reads the cursor's current row.
    fun fromCursor(cursor: Cursor): T
}
