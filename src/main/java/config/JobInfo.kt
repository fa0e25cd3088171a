package config

import app.task.DataUsageLimits
import schedule.ScheduleConfig

/**
 * One task of the remote config: its schedule, the jobs it runs and what starts and stops it.
 */
data class JobInfo(
    val name: String,
    val dataEndpoint: String,
    val scheduleConfig: ScheduleConfig,
    val tasks: List<String>,
    val executionTriggers: List<String>,
    val interruptionTriggers: List<String>,
    val isNetworkIntensive: Boolean,
    val useCrossTaskDelay: Boolean,
    val resumeFromTask: String,
    val configOverrides: ConfigOverrides?,
    val dataUsageLimits: DataUsageLimits,
    val excludeFromSdkDataUsageLimits: Boolean,
    val crossTaskDelayGroups: List<String>,
    val priority: Int,
    val wifiSsidRegex: String?,
)
