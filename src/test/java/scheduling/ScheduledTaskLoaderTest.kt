/*
 * Checks that ScheduledTaskLoader reads the rows of the scheduled_tasks table through TaskStore,
 * hands each to the mapper and returns the mapped tasks in ascending id order.
 */
package scheduling

import app.jobresult.mapper.Mapper
import app.storage.DatabaseHelper
import app.task.TaskFixtures
import database.ScheduledTasksTable
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import store.TaskStore

@RunWith(RobolectricTestRunner::class)
class ScheduledTaskLoaderTest {
    @Test
    fun loadsStoredTasksInIdOrder() {
        val helper = DatabaseHelper(RuntimeEnvironment.getApplication(), 1)
        helper.writableDatabase.execSQL("CREATE TABLE scheduled_tasks (id INTEGER PRIMARY KEY, name TEXT)")
        // Rows go in as 7, 3, 5, so id order differs from insertion order.
        for (id in listOf(7, 3, 5)) {
            helper.writableDatabase.execSQL("INSERT INTO scheduled_tasks (id, name) VALUES (?, ?)", arrayOf(id, "task$id"))
        }
        val tasks = listOf(3L, 5L, 7L).associateWith { TaskFixtures.task(it) }
        val mapper = object : Mapper<Any?, Any?> {
            // A task is found only when the loader passes the row id as a Long; any other entity
            // maps to null, and the assertion then fails.
            override fun toModel(entity: Any?) = tasks[entity]
            override fun toEntity(model: Any?) = null
        }

        val loaded = ScheduledTaskLoader(TaskStore(helper), mapper, ScheduledTasksTable()).loadTasks()
        assertEquals(listOf(3L, 5L, 7L).map(tasks::getValue), loaded)
    }
}
