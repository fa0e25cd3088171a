/*
 * Maps JobResultEntity to and from the job_results table. toValues writes every column by its
 * name, and fromCursor reads the columns back in the entity constructor's order, so the column
 * list, toValues and fromCursor must change together.
 */
package table

import android.content.ContentValues
import android.database.Cursor
import entity.JobResultEntity

/** The job-results table: one row per stored job result. */
object JobResultsTable : Table<JobResultEntity> {
    override val name = "job_results"

    override val columns = listOf(
        "id INTEGER PRIMARY KEY", "time_of_result INTEGER", "inserted_at INTEGER", "job_type TEXT",
        "data_endpoint TEXT", "result_json TEXT",
    )

    /**
     * The id is written too, so a stored row keeps the entity's id.
     */
    override fun toValues(row: JobResultEntity): ContentValues {
        val values = ContentValues()
        values.put("id", row.id)
        values.put("time_of_result", row.timeOfResult)
        values.put("inserted_at", row.insertedAt)
        values.put("job_type", row.jobType)
        values.put("data_endpoint", row.dataEndpoint)
        values.put("result_json", row.resultJson)
        return values
    }

    /**
     * getColumnIndexOrThrow throws when the query left a column out, so the cursor must hold all
     * six columns.
     */
    override fun fromCursor(cursor: Cursor): JobResultEntity {
        fun long(column: String) = cursor.getLong(cursor.getColumnIndexOrThrow(column))
        fun string(column: String) = cursor.getString(cursor.getColumnIndexOrThrow(column))
        return JobResultEntity(
            long("id"), long("time_of_result"), long("inserted_at"), string("job_type"), string("data_endpoint"),
            string("result_json"),
        )
    }
}
