/*
 * Lists all tasks, adds one, or marks one finished.
 */
package repository

import app.task.Task

/** The SDK's tasks. */
interface TaskRepository {
    fun getAll(): List<Task>
    fun insert(task: Task)
    fun markFinished(task: Task)
}
