/*
 * Finds a task by exact name in the app-wide task repository and, if it is present, stops it,
 * cancels it in the scheduler and clears its execution listener.
 */
package commands

import i8.AppServiceLocator
import i8.ServiceLocator
import ja.Command
import lb.TaskListRepository

class StopTaskCommand(
    private val serviceLocator: ServiceLocator,
    private val taskName: String
) : Command {

    override fun run() {
        val task = (AppServiceLocator.instance.getTaskRepository() as TaskListRepository)
            .getTasks()
            .find { it.taskName == taskName }

        // An unknown name does nothing; if names repeat, only the first match is stopped.
        if (task != null) {
            val taskManager = serviceLocator.getTaskManager()
            task.logTag() + " Stopping task and its jobs"
            task.stop(isApiStop = true)
            task.logTag() + " Stop"
            taskManager.taskScheduler.cancel(task)
            task.executionListener = null
        }
    }
}
