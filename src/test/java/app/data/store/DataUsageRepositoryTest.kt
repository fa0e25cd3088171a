/*
 * Covers DataUsageRepository over a real SQLite table, TaskStatsTable, through DataSource. Each
 * added report is merged into an existing row when the task, network generation and local calendar
 * day match; otherwise it starts a new row. The second test fills the table directly and shows
 * that adding reports trims it back to its 2000 newest rows.
 */
package app.data.store

import app.mapping.SwitchableMapper
import app.storage.DatabaseHelper
import app.task.TaskFixtures
import database.DataSource
import datausage.TaskDataUsage
import networktype.NetworkType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import table.TaskStatsTable
import java.util.Calendar
import java.util.GregorianCalendar

@RunWith(RobolectricTestRunner::class)
class DataUsageRepositoryTest {
    private val helper = DatabaseHelper(RuntimeEnvironment.getApplication(), 1)
    private val dataSource = DataSource(helper, listOf(TaskStatsTable))
    private val repository = DataUsageRepository(dataSource, SwitchableMapper(0), TaskStatsTable)

    /**
     * Times are built in the default time zone at half past the given hour, so the merge into a
     * local day can be checked against local midnight.
     */
    private fun time(day: Int, hour: Int) = GregorianCalendar(2024, Calendar.MARCH, day, hour, 30).timeInMillis

    // Each byte count differs so that a column mixed up with another shows.
    private fun usage(task: String, time: Long, fgCount: Int, bytes: Long, generation: NetworkType = NetworkType.FOUR_G) =
        TaskDataUsage(task, 1, 13, generation, time, fgCount, 1 - minOf(fgCount, 1),
            bytes, bytes + 1, bytes + 2, bytes + 3, bytes + 4, bytes + 5, true)

    @Test
    fun mergesReportsPerTaskNetworkAndLocalDay() {
        repository.addDataUsage(usage("speed", time(10, 14), 1, 100))
        // Same key and day: bytes add up and each report adds one execution, whatever its count.
        repository.addDataUsage(usage("speed", time(10, 9), 3, 10))
        repository.addDataUsage(usage("speed", time(10, 23), 0, 1))
        // Another day, generation or task each makes a row of its own.
        repository.addDataUsage(usage("speed", time(11, 1), 1, 5))
        repository.addDataUsage(usage("speed", time(10, 14), 1, 5, NetworkType.FIVE_G))
        repository.addDataUsage(usage("video", time(10, 14), 0, 7))

        val dayStart = GregorianCalendar(2024, Calendar.MARCH, 10).timeInMillis
        val all = repository.getAllDataUsage()
        // The four rows are: speed on 4G on day 10, speed on day 11, speed on 5G, and video.
        assertEquals(4, all.size)
        // The three day-10 speed reports add up to 100+10+1 = 111 bytes in the first column, and
        // each later column is offset by its own 1 to 5 per report, for example 101+11+2 = 114.
        // Counts 1 and 3 add one foreground execution each (2), count 0 adds one background
        // execution (1), and the time becomes the day's start.
        assertEquals(TaskDataUsage("speed", 1, 13, NetworkType.FOUR_G, dayStart, 2, 1, 111, 114, 117, 120, 123, 126, true), all[0])
        // A report at 01:30 on day 11 is not folded into day 10; it gets that day's midnight.
        assertEquals(GregorianCalendar(2024, Calendar.MARCH, 11).timeInMillis, all[1].collectionTime)
        assertEquals(NetworkType.FIVE_G, all[2].networkGeneration)
        // Lookup is by task name only; the fixture task is renamed so that it matches the video
        // row.
        assertEquals(listOf(usage("video", dayStart, 0, 7)), repository.getDataUsageForTask(TaskFixtures.task(1).copy(taskName = "video")))
    }

    @Test
    fun trimsTableToNewest2000Rows() {
        val database = helper.writableDatabase
        database.beginTransaction()
        for (day in 1..2000) {
            // Rows are written straight through the table mapping so that the repository's merge
            // does not combine them. Each old row has its own task name and time 0.
            val values = TaskStatsTable.toValues(SwitchableMapper(0).toEntity(usage("old$day", 0, 1, 1)) as entity.TestResultEntity)
            // The id is dropped so that SQLite assigns increasing ids in insertion order.
            values.remove("id")
            database.insert(TaskStatsTable.name, null, values)
        }
        database.setTransactionSuccessful()
        database.endTransaction()

        repository.addDataUsage(usage("new", time(10, 14), 1, 1))
        repository.addDataUsage(usage("newer", time(10, 14), 1, 1))

        val names = repository.getAllDataUsage().map { it.taskName }
        assertEquals(2000, names.size)
        // Two new rows push the table to 2002 rows, so the two lowest ids, old1 and old2, are
        // deleted.
        assertEquals(listOf("old3", "old4"), names.take(2))
        assertEquals(listOf("new", "newer"), names.takeLast(2))
    }
}
