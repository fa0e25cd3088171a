/*
 * Runs typed reads and writes against Table descriptions through one SQLiteOpenHelper; each Table
 * supplies its name, its create statement and a cursor-to-row mapping. The constructor creates the
 * given tables at once, so a DataSource must exist before any query. Reads map each cursor row
 * through the table; writes take ContentValues, and updates and id deletes key on an "id" column.
 */
package database

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import table.Table

/**
 * The SDK's SQLite database, read and written one table at a time. The open helper creates no
 * schema (DatabaseHelper's callbacks are empty), so each table given here is created when missing.
 */
open class DataSource(private val helper: SQLiteOpenHelper, tables: List<Table<*>>) {

    init {
        // The constructor opens the writable database, so building a DataSource does disk work on
        // the calling thread.
        val database = helper.writableDatabase
        for (table in tables) {
            // Runs on every construction, so each statement must accept a table that already
            // exists.
            database.execSQL(table.createStatement)
        }
    }

    /**
     * Rows whose columns equal the values at the same positions. No columns selects every row.
     */
    fun <T> query(table: Table<T>, columns: List<String>, values: List<String>): List<T> {
        // Columns [a, b] give "a = ? AND b = ?"; no columns give null, which means no WHERE
        // clause. Values must match the columns in count and order.
        val selection = columns.joinToString(" AND ") { "$it = ?" }.ifEmpty { null }
        // Every column is read, in no set order, and use closes the cursor even when a row mapping
        // throws.
        helper.readableDatabase.query(table.name, null, selection, values.toTypedArray(), null, null, null).use { cursor ->
            val rows = ArrayList<T>()
            // The cursor starts before the first row, so every row, the first one included, is
            // mapped.
            while (cursor.moveToNext()) {
                rows.add(table.fromCursor(cursor))
            }
            return rows
        }
    }

    /**
     * A row with the primary key of an existing one replaces it.
     */
    fun <T> insert(table: Table<T>, values: ContentValues): Long {
        // Returns the new row id, or -1 when the insert fails, as SQLiteDatabase does.
        return helper.writableDatabase.insertWithOnConflict(table.name, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun <T> update(table: Table<T>, values: ContentValues, id: Long): Int {
        // Matches the "id" column only; returns how many rows changed, which is 0 when no row has
        // that id.
        return helper.writableDatabase.update(table.name, values, "id = ?", arrayOf(id.toString()))
    }

    /**
     * Deletes the rows whose column holds any of the values.
     */
    fun <T> delete(table: Table<T>, column: String, values: List<String>): Int {
        // One placeholder per value: three values give "?,?,?", bound in list order.
        val placeholders = values.joinToString(",") { "?" }
        return helper.writableDatabase.delete(table.name, "$column IN ($placeholders)", values.toTypedArray())
    }

    fun <T> deleteIds(table: Table<T>, ids: List<Long>): Int {
        // Uses the same "id" column that update matches on.
        return delete(table, "id", ids.map { it.toString() })
    }

    companion object Queries {
        /**
         * Same as a query with empty lists: no WHERE clause, every row mapped through the table.
         */
        fun <T> selectAll(dataSource: DataSource, table: Table<T>): List<T> {
            return dataSource.query(table, emptyList(), emptyList())
        }
    }
}
