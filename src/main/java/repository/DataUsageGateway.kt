/*
 * Records task data usage and reads it back, either all of it or for one task.
 */
package repository

import app.task.Task
import datausage.TaskDataUsage

/**
 * Where the data usage of tasks is recorded and read back.
 */
interface DataUsageGateway {
    fun addDataUsage(taskDataUsage: TaskDataUsage)

    fun getAllDataUsage(): ArrayList<TaskDataUsage>

    fun getDataUsageForTask(task: Task): ArrayList<TaskDataUsage>
}
