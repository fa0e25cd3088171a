/*
 * Maps TestResultEntity to and from task_stats rows: toValues writes each field under its column,
 * and fromCursor reads them back in the entity constructor's order. Counts, network codes and the
 * exclusion flag are integers, while the data usage figures and the network generation are stored
 * as text.
 */
package table

import android.content.ContentValues
import android.database.Cursor
import entity.TestResultEntity

/**
 * The task-stats table: data usage per task, network type, connection type, generation and day.
 */
object TaskStatsTable : Table<TestResultEntity> {
    override val name = "task_stats"

    /**
     * Every column but id is NOT NULL, so a null in any of them makes the insert fail with a
     * constraint error.
     */
    override val columns = listOf(
        "id INTEGER PRIMARY KEY",
        "task_name TEXT NOT NULL",
        "network_type INTEGER NOT NULL",
        "network_connection_type INTEGER NOT NULL",
        "network_generation TEXT NOT NULL",
        "consumption_date TEXT NOT NULL",
        "foreground_execution_count INTEGER NOT NULL",
        "background_execution_count INTEGER NOT NULL",
        "foreground_data_usage TEXT NOT NULL",
        "background_data_usage TEXT NOT NULL",
        "foreground_download_data_usage TEXT NOT NULL",
        "background_download_data_usage TEXT NOT NULL",
        "foreground_upload_data_usage TEXT NOT NULL",
        "background_upload_data_usage TEXT NOT NULL",
        "excluded_from_sdk_data_usage_limits INTEGER NOT NULL",
    )

    override fun toValues(row: TestResultEntity): ContentValues {
        val values = ContentValues()
        values.put("id", row.id)
        values.put("task_name", row.taskName)
        values.put("network_type", row.networkType)
        values.put("network_connection_type", row.networkConnectionType)
        values.put("network_generation", row.networkGeneration)
        // consumption_date is filled from the entity's collectionTime, and fromCursor passes it
        // back in the same constructor slot.
        values.put("consumption_date", row.collectionTime)
        values.put("foreground_execution_count", row.foregroundExecutionCount)
        values.put("background_execution_count", row.backgroundExecutionCount)
        values.put("foreground_data_usage", row.foregroundDataUsage)
        values.put("background_data_usage", row.backgroundDataUsage)
        values.put("foreground_download_data_usage", row.foregroundDownloadDataUsage)
        values.put("background_download_data_usage", row.backgroundDownloadDataUsage)
        values.put("foreground_upload_data_usage", row.foregroundUploadDataUsage)
        values.put("background_upload_data_usage", row.backgroundUploadDataUsage)
        // ContentValues keeps the Boolean, and SQLite stores it as the integer 1 or 0.
        values.put("excluded_from_sdk_data_usage_limits", row.excludedFromSdkDataUsageLimits)
        return values
    }

    /**
     * getColumnIndexOrThrow throws for any column the query left out, so the cursor needs all
     * fifteen.
     */
    override fun fromCursor(cursor: Cursor): TestResultEntity {
        fun string(column: String) = cursor.getString(cursor.getColumnIndexOrThrow(column))
        fun int(column: String) = cursor.getInt(cursor.getColumnIndexOrThrow(column))
        // id is the only column read as a long; the other integer columns go through getInt. For
        // the exclusion flag only a stored 1 reads as true, and 0 or any other number reads as
        // false.
        return TestResultEntity(
            cursor.getLong(cursor.getColumnIndexOrThrow("id")),
            string("task_name"),
            int("network_type"),
            int("network_connection_type"),
            string("network_generation"),
            string("consumption_date"),
            int("foreground_execution_count"),
            int("background_execution_count"),
            string("foreground_data_usage"),
            string("background_data_usage"),
            string("foreground_download_data_usage"),
            string("background_download_data_usage"),
            string("foreground_upload_data_usage"),
            string("background_upload_data_usage"),
            int("excluded_from_sdk_data_usage_limits") == 1,
        )
    }
}
