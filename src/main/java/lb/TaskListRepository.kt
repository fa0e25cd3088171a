/*
 * Keeps the tasks in a copy-on-write list, so readers iterate a snapshot while other threads
 * insert or remove tasks.
 */
package lb

import app.task.Task
import java.util.concurrent.CopyOnWriteArrayList
import repository.TaskRepository

/** The tasks scheduled now, kept in memory; a finished task leaves the list. */
class TaskListRepository : TaskRepository {
    private val tasks = CopyOnWriteArrayList<Task>()

    fun getTasks(): List<Task> = tasks.toList()

    override fun getAll(): List<Task> = getTasks()

    override fun insert(task: Task) {
        tasks.add(task)
    }

    override fun markFinished(task: Task) {
        // Matches by identity, not equals: an equal but distinct task stays in the list.
        tasks.removeIf { it === task }
    }
}
