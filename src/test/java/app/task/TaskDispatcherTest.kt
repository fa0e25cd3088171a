/*
 * Drives a TaskDispatcher with three recording pipelines and an in-memory task repository, and
 * checks the order of calls it makes when a task finishes or is requeued. Every pipeline and
 * repository call appends to one shared log, so each test asserts the exact sequence. When a task
 * finishes, the short and long pipelines are stopped first, the long-running one only for the last
 * long-running task, and the repository update comes last.
 */
package app.task

import app.pipeline.LongPipeline
import app.pipeline.ShortPipeline
import app.traffic.NetworkTrafficRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.TaskRepository

@RunWith(RobolectricTestRunner::class)
class TaskDispatcherTest {
    private val log = mutableListOf<String>()

    /**
     * One class serves as all three pipelines; the name tells their log lines apart.
     */
    private inner class Pipe(val name: String) : ShortPipeline, LongPipeline, LongRunningPipeline {
        override fun execute(task: Task) { log += "$name execute ${task.id}" }
        override fun stop(task: Task) { log += "$name stop ${task.id}" }
    }

    private val tasks = mutableListOf<Task>()
    private val repository = object : TaskRepository {
        override fun getAll() = tasks.toList()
        override fun insert(task: Task) { tasks += task; log += "insert ${task.id} ${task.state}" }
        override fun markFinished(task: Task) { tasks.remove(task); log += "finished ${task.id}" }
    }
    private val traffic = NetworkTrafficRepository()
    private val dispatcher = TaskDispatcher(Pipe("short"), Pipe("long"), Pipe("longRunning"),
        object : ExecutionChecker {}, repository, traffic)

    @Test
    fun finishStopsLongRunningPipelineOnlyForLastLongRunningTask() {
        val first = TaskFixtures.task(1, longRunning = true).copy(isIntensiveNetworkWorker = true)
        val second = TaskFixtures.task(2, longRunning = true)
        tasks += listOf(first, second, TaskFixtures.task(3))
        // The first task is network-intensive, so finishing it must clear this flag.
        traffic.intensiveWorkRunning.set(true)

        // Task 2 is still long-running and in the list, so the long-running pipeline is not
        // stopped yet.
        dispatcher.onTaskFinished(first)
        assertFalse(traffic.intensiveWorkRunning.get())
        assertEquals(listOf("short stop 1", "long stop 1", "finished 1"), log)

        log.clear()
        dispatcher.onTaskFinished(second)
        assertEquals(listOf("short stop 2", "long stop 2", "longRunning stop 2", "finished 2"), log)
    }

    @Test
    fun requeueInsertsReadyCopyWithIdZeroAndExecutesIt() {
        val task = TaskFixtures.task(7)
        val copy = dispatcher.requeue(task)
        assertEquals(task.copy(id = 0, state = TaskState.READY), copy)
        // The copy is inserted before it runs, and it is executed on the short and long pipelines
        // only.
        assertEquals(listOf("insert 0 READY", "short execute 0", "long execute 0"), log)
    }
}
