/*
 * Handles finishing and re-running tasks across the short, long and long-running pipelines and the
 * task store. Finishing stops the task in the pipelines, clears the intensive-work flag, and stops
 * the long-running pipeline only for the last such task. Re-running stores a fresh ready copy and
 * starts it again.
 */
package app.task

import java.util.concurrent.atomic.AtomicBoolean
import app.pipeline.LongPipeline
import app.pipeline.ShortPipeline
import repository.TaskRepository
import app.traffic.NetworkTrafficRepository

class TaskDispatcher(
    private val shortPipeline: ShortPipeline,
    private val longPipeline: LongPipeline,
    private val longRunningPipeline: LongRunningPipeline,
    private val executionChecker: ExecutionChecker,
    private val taskRepository: TaskRepository,
    private val networkTrafficRepository: NetworkTrafficRepository
) {
    fun onTaskFinished(task: Task) {
        shortPipeline.stop(task)
        longPipeline.stop(task)
        when {
            task.isIntensiveNetworkWorker -> {
                (networkTrafficRepository.intensiveWorkRunning as AtomicBoolean).set(false)
            }
        }
        when {
            task.schedule.isLongRunning -> {
                // The long running service is only stopped when this is the last long running task
                val isLast = taskRepository.getAll().count { it.schedule.isLongRunning } == 1
                if (isLast) {
                    longRunningPipeline.stop(task)
                }
            }
        }
        taskRepository.markFinished(task)
    }

    fun requeue(task: Task): Task {
        // The copy gets id 0 and state READY, and the passed task is left unchanged.
        val task = task.copy(
            id = 0
        ).copy(state = TaskState.READY)

        taskRepository.insert(task)
        // The task goes to both pipelines, just as onTaskFinished stops it in both.
        shortPipeline.execute(task)
        longPipeline.execute(task)
        return task
    }
}
