/*
 * Aggregates per-task data usage into one row for each combination of task name, network type,
 * connection type, network generation and local calendar day. addDataUsage turns the collection
 * time into that day's midnight and looks for a matching row. It then either adds the new byte
 * counts to that row or inserts a new row built by the mapper, and afterwards trims the table to
 * 2000 rows. Reads load rows from the same table and convert them back to TaskDataUsage through
 * the same mapper.
 */
package app.data.store

import app.jobresult.mapper.Mapper
import app.mapping.SwitchableMapper
import app.task.Task
import database.DataSource
import datausage.TaskDataUsage
import entity.TestResultEntity
import repository.DataUsageGateway
import table.Table
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

internal class DataUsageRepository(
    private var dataSource: DataSource,
    mapper: SwitchableMapper,
    private val taskStatsTable: Table<TestResultEntity>,
) : DataUsageGateway {
    /**
     * The switchable mapper viewed as an entity/model mapper. It builds entities for inserts and
     * models for reads.
     */
    private val dataUsageMapper: Mapper<TestResultEntity, TaskDataUsage> = mapper

    override fun addDataUsage(taskDataUsage: TaskDataUsage) {
        val time = taskDataUsage.collectionTime
        val collectedAt = GregorianCalendar()
        collectedAt.time = Date(time)
        // Start of the day the usage was collected on
        val dayStart = GregorianCalendar()
        // clear() wipes every field, so only year, month and day are set and the result is
        // midnight in the default time zone. A sample at 14:30 and one at 09:10 on the same day
        // both get that day's 00:00 millis as their consumption_date.
        dayStart.clear()
        dayStart[Calendar.YEAR] = collectedAt[Calendar.YEAR]
        dayStart[Calendar.MONTH] = collectedAt[Calendar.MONTH]
        dayStart[Calendar.DAY_OF_MONTH] = collectedAt[Calendar.DAY_OF_MONTH]
        val minTimeStamp = dayStart.timeInMillis

        // Every column must match exactly, with consumption_date compared as the midnight millis
        // string, so a new day or network starts a new row.
        val columnList = listOf(
            "task_name",
            "network_type",
            "network_connection_type",
            "network_generation",
            "consumption_date",
        )

        val valueList =
            listOf(
                taskDataUsage.taskName,
                taskDataUsage.networkType.toString(),
                taskDataUsage.networkConnectionType.toString(),
                taskDataUsage.networkGeneration.toString(),
                (minTimeStamp).toString(),
            )
        val row = dataSource
            .query(taskStatsTable, columnList, valueList)
            .firstOrNull()
        if (row != null) {
            var foregroundExecutionCount = row.foregroundExecutionCount
            var backgroundExecutionCount = row.backgroundExecutionCount
            // Stored usages are strings that are parsed, summed and written back. A stored "1000"
            // plus a new 500 becomes "1500".
            val foregroundDataUsage =
                (row.foregroundDataUsage.toLong() + taskDataUsage.foregroundDataUsage)
            val backgroundDataUsage =
                (row.backgroundDataUsage.toLong() + taskDataUsage.backgroundDataUsage)

            val foregroundUploadDataUsage =
                (row.foregroundUploadDataUsage.toLong() + taskDataUsage.foregroundUploadDataUsage)
            val backgroundUploadDataUsage =
                (row.backgroundUploadDataUsage.toLong() + taskDataUsage.backgroundUploadDataUsage)

            val foregroundDownloadDataUsage =
                (row.foregroundDownloadDataUsage.toLong() + taskDataUsage.foregroundDownloadDataUsage)
            val backgroundDownloadDataUsage =
                (row.backgroundDownloadDataUsage.toLong() + taskDataUsage.backgroundDownloadDataUsage)

            // Each call adds exactly one execution, to the foreground count if the sample's
            // foreground count is positive and to the background count otherwise. A sample
            // carrying 3 foreground executions still adds only 1.
            if (taskDataUsage.foregroundExecutionCount > 0) {
                foregroundExecutionCount++
            } else {
                backgroundExecutionCount++
            }

            // Keeps the row's id, identifying columns and exclusion flag, and refreshes
            // collectionTime to the day start.
            val newEntity = TestResultEntity(
                id = row.id,
                taskName = row.taskName,
                networkType = row.networkType,
                networkConnectionType = row.networkConnectionType,
                networkGeneration = row.networkGeneration,
                collectionTime = (minTimeStamp).toString(),
                foregroundExecutionCount = foregroundExecutionCount,
                backgroundExecutionCount = backgroundExecutionCount,
                foregroundDataUsage = foregroundDataUsage.toString(),
                backgroundDataUsage = backgroundDataUsage.toString(),
                foregroundDownloadDataUsage = foregroundDownloadDataUsage.toString(),
                backgroundDownloadDataUsage = backgroundDownloadDataUsage.toString(),
                foregroundUploadDataUsage = foregroundUploadDataUsage.toString(),
                backgroundUploadDataUsage = backgroundUploadDataUsage.toString(),
                excludedFromSdkDataUsageLimits = row.excludedFromSdkDataUsageLimits,
            )
            dataSource.update(taskStatsTable, taskStatsTable.toValues(newEntity), row.id)
        } else {
            // The consumption_date is overwritten with the day start so later samples from the
            // same day match this row. The id is dropped so the database assigns one.
            val rowToInsert = dataUsageMapper.toEntity(taskDataUsage)
            log.d("addDataUsage: $rowToInsert")
            if (rowToInsert != null) {
                val values = taskStatsTable.toValues(rowToInsert)
                values.put("consumption_date", minTimeStamp)
                values.remove("id")
                dataSource.insert(taskStatsTable, values)
            } else {
                log.w("Row to insert is null for $taskDataUsage")
            }
        }
        // Runs after every add. With 2003 rows, entriesToDelete is 3 and the first three ids, in
        // the order selectAll returns them, are deleted.
        val existingRows = DataSource.Queries.selectAll(dataSource, taskStatsTable)
        val ids = existingRows.map { it.id }
        val maxEntries = 2000
        val entriesToDelete = ids.size - maxEntries
        if (entriesToDelete > 0) {
            // Trim the table down to maxEntries rows
            val scheduledForCleanup = ids.take(entriesToDelete)
            dataSource.deleteIds(taskStatsTable, scheduledForCleanup)
        }
    }

    /**
     * Rows the mapper cannot convert are skipped.
     */
    override fun getAllDataUsage(): ArrayList<TaskDataUsage> {
        val rows = DataSource.Queries.selectAll(dataSource, taskStatsTable)
        return ArrayList(
            rows.mapNotNull {
                dataUsageMapper.toModel(it)
            },
        )
    }

    /**
     * Filters on task name only, so every network and day for that task is returned.
     */
    override fun getDataUsageForTask(task: Task): ArrayList<TaskDataUsage> {
        val rows = dataSource
            .query(taskStatsTable, listOf("task_name"), listOf(task.taskName))
        return ArrayList(
            rows.mapNotNull {
                dataUsageMapper.toModel(it)
            },
        )
    }
}
