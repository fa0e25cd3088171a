/*
 * Reads the scheduled-task table through the helper's readable database. Query.scheduledTaskIds
 * selects only the id column, sorts it ascending and closes the cursor once the ids are copied
 * out.
 */
package store

import android.database.sqlite.SQLiteOpenHelper
import database.ScheduledTasksTable
import storage.DataSource

/** The SDK's stored tasks, in its SQLite database. */
class TaskStore(val databaseHelper: SQLiteOpenHelper) : DataSource {

    object Query {
        /** The ids of the stored scheduled tasks, lowest first. */
        fun scheduledTaskIds(store: TaskStore, table: ScheduledTasksTable): List<Long> =
            store.databaseHelper.readableDatabase
                .query(table.name, arrayOf("id"), null, null, null, null, "id")
                .use { cursor ->
                    val ids = ArrayList<Long>()
                    // moveToNext starts before the first row and returns false past the last, so
                    // an empty table gives an empty list; column 0 is id, the only column
                    // selected.
                    while (cursor.moveToNext()) {
                        ids.add(cursor.getLong(0))
                    }
                    ids
                }
    }
}
