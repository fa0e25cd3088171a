package app.job.model

import app.task.DataUsageLimits
import schedule.ScheduleConfig

/** A task's definition as the config gives it. */
data class JobInfo(
    val taskId: String,
    val taskName: String,
    val startTriggers: List<String>,
    val stopTriggers: List<String>,
    val scheduleConfig: ScheduleConfig,
    val jobIds: List<String>,
    val isRepeating: Boolean,
    val isPrivileged: Boolean,
    val label: String,
    val dataUsageLimits: DataUsageLimits,
    val isPersistent: Boolean,
    val dependencies: List<String>,
    val priority: Int,
    val tag: String,
)
