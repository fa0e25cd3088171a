/*
 * Asks the task manager to reschedule its tasks, tagging the call with this command's trigger
 * type.
 */
package commands

import i8.ServiceLocator
import ja.Command
import app.trigger.TriggerType

class RescheduleTaskCommand(
    private val serviceLocator: ServiceLocator
) : Command {

    override fun run() {
        serviceLocator.getTaskManager()
            .rescheduleTasks(TriggerType.RESCHEDULE_TASK_COMMAND_TRIGGER)
    }
}
