package store

import android.database.sqlite.SQLiteDatabase
import database.ScheduledTasksTable
import storage.DataSource

/**
 * The task store over the SDK's SQLite database.
 */
open class TaskStore(val database: SQLiteDatabase) : DataSource {

    object Query {
        /** The ids in the scheduled tasks table, ascending. */
        fun scheduledTaskIds(store: TaskStore, table: ScheduledTasksTable): List<Long> =
            store.database.query(table.name, arrayOf("id"), null, null, null, null, "id").use { cursor ->
                List(cursor.count) { cursor.moveToNext(); cursor.getLong(0) }
            }
    }
}
