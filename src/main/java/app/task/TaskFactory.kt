/*
 * Builds a one-job task for an app request. It converts the Schedule into a ScheduleConfig and
 * describes a task with no triggers, limits or dependencies. The request factory then builds the
 * task.
 */
package app.task

import app.job.model.JobInfo
import app.jobresult.mapper.TaskRequestFactory
import nb.Schedule
import schedule.ScheduleConfig

/** Builds a task that runs one job on the given schedule, as the app asks for it. */
class TaskFactory(private val taskRequestFactory: TaskRequestFactory) {
    // A job name no job is known for gives no task.
    fun from(id: Long, taskType: String, jobName: String, schedule: Schedule): Task? {
        val scheduleConfig = ScheduleConfig(schedule.initialDelayMs, schedule.repeatPeriodMs, schedule.repeatCount, schedule.isLongRunning)
        val task = taskRequestFactory.createJob(
            JobInfo(
                taskType, taskType, emptyList(), emptyList(), scheduleConfig, listOf(jobName),
                isRepeating = schedule.repeatCount > 1, isPrivileged = false, label = jobName,
                dataUsageLimits = DataUsageLimits(0, 0, ""), isPersistent = false, dependencies = emptyList(),
                priority = 0, tag = taskType,
            )
        )
        // The copy puts in the caller's id and the original Schedule, replacing whatever the
        // request factory assigned.
        return if (task.jobs.isEmpty()) null else task.copy(id = id, schedule = schedule)
    }
}
