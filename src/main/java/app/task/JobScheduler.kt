/*
 * Turns each task definition in the remote config into a scheduled task. It builds the task from
 * the definition's JobInfo, marks network-intensive work, points Wi-Fi triggers at the
 * definition's SSID regex, and schedules the task as new.
 */
package app.task

import app.job.model.JobInfo
import app.jobresult.mapper.TaskRequestFactory
import app.trigger.WifiConnectionTrigger
import config.RemoteConfig

/** Schedules the tasks the remote config defines. */
class JobScheduler(private val taskRequestFactory: TaskRequestFactory, private val taskManager: TaskManager) {
    fun scheduleJobs(config: RemoteConfig) {
        for (definition in config.taskConfig.tasks) {
            // Repeating means more than one run: a repeatCount of 1 gives a one-shot task, and 3
            // gives a repeating one.
            val task = taskRequestFactory.createJob(
                JobInfo(
                    definition.name, definition.name, definition.executionTriggers, definition.interruptionTriggers,
                    definition.scheduleConfig, definition.tasks,
                    isRepeating = definition.scheduleConfig.repeatCount > 1, isPrivileged = false,
                    label = definition.name, dataUsageLimits = definition.dataUsageLimits, isPersistent = false,
                    dependencies = definition.crossTaskDelayGroups, priority = definition.priority,
                    tag = definition.dataEndpoint,
                )
            ).copy(isIntensiveNetworkWorker = definition.isNetworkIntensive)
            // The task's SSID triggers match against its own regex.
            (task.startTriggers + task.stopTriggers).filterIsInstance<WifiConnectionTrigger>()
                .forEach { it.ssidMatcher?.regex = definition.wifiSsidRegex }
            // This is not a reschedule, so the manager first replaces any stored task with the
            // same name.
            taskManager.scheduleTask(task, false, null)
        }
    }
}
