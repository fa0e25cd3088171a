/*
 * Builds a task through the task factory, optionally renames it, and schedules it with the task
 * manager under the schedule-command trigger.
 */
package commands

import i8.ServiceLocator
import ja.Command
import nb.Schedule
import app.trigger.TriggerType

data class ScheduleTaskCommand(
    private val serviceLocator: ServiceLocator,
    private val id: Long,
    private val taskType: String,
    private val jobName: String,
    private val schedule: Schedule,
    private val taskNameOverride: String
) : Command {

    override fun run() = with(serviceLocator) {
        val task = this.taskFactory.from(
            id,
            taskType,
            jobName,
            schedule
        )
        // A non-blank override renames the task and empties its start and stop triggers; "  " is
        // blank, so it keeps the factory task unchanged.
        val updatedTask = if (taskNameOverride.isNotBlank()) {
            task?.copy(
                taskName = taskNameOverride,
                startTriggers = emptyList(),
                stopTriggers = emptyList()
            )
        } else {
            task
        }

        // If the factory returned null, nothing is scheduled.
        if (updatedTask != null) {
            getTaskManager().scheduleTask(
                updatedTask,
                false,
                TriggerType.SCHEDULE_TASK_COMMAND_TRIGGER,
            )
        }
    }
}
