/*
 * Decides which tasks exist. Scheduling a new task first cancels every stored task with the same
 * name and marks it finished, then stores and schedules the new one. Rescheduling cancels every
 * stored task and schedules it again, and pausing only cancels. isApiDisabled records why the
 * tasks were paused, and rescheduling clears it.
 */
package app.task

import app.trigger.TriggerType
import repository.TaskRepository

/**
 * Keeps the scheduled tasks in the repository and hands them to the task scheduler; a task that
 * has run for the last time goes to [onTaskFinished] (the task dispatcher's).
 */
class TaskManager(
    val taskScheduler: TaskScheduler,
    private val taskRepository: TaskRepository,
    private val onTaskFinished: (Task) -> Unit,
) {
    // Whether the tasks are paused because the app disabled collection through the API.
    @Volatile
    var isApiDisabled = false
        private set

    /**
     * A new task replaces a scheduled one of the same name and leaves the repository when it has
     * run for the last time. A reschedule only schedules the kept task again.
     */
    fun scheduleTask(task: Task, isReschedule: Boolean, triggerType: TriggerType?) {
        if (!isReschedule) {
            taskRepository.getAll().filter { it.taskName == task.taskName }.forEach {
                taskScheduler.cancel(it)
                taskRepository.markFinished(it)
            }
            // The listener is set only here. A reschedule reuses the stored task, so the listener
            // it got when first scheduled stays in place.
            task.executionListener = onTaskFinished
            taskRepository.insert(task)
        }
        taskScheduler.schedule(task)
    }

    fun rescheduleTasks(triggerType: TriggerType) {
        isApiDisabled = false
        taskRepository.getAll().forEach { task ->
            taskScheduler.cancel(task)
            // The task was just cancelled, so this starts a single new chain of runs from its
            // initial delay, with the run count back at 1.
            scheduleTask(task, true, triggerType)
        }
    }

    // Paused tasks stay in the repository, so a reschedule starts them again.
    fun pause(isApiDisable: Boolean) {
        isApiDisabled = isApiDisable
        taskRepository.getAll().forEach(taskScheduler::cancel)
    }
}
