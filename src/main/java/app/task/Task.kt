/*
 * Models a task as an immutable data class that holds its triggers, schedule, jobs and
 * repositories, plus three mutable fields that several threads share. The scheduler reads
 * isStopped between jobs and invokes executionListener after the last run. Only stop can change
 * the two stop flags. These body properties sit outside the constructor, so copy returns a task
 * with no listener and with both flags false.
 */
package app.task

import app.repository.JobResultRepository
import app.repository.TaskStatsRepository
import app.system.SystemStatus
import datausage.TaskNetworkStatsCollectorFactory
import job.JobStatusSource
import nb.Schedule
import repository.ConfigRepository
import repository.ConnectionRepository
import repository.LocationRepository
import repository.PrivacyRepository
import repository.SharedJobDataRepository
import task.BaseTask

/** Where a task is in its run. */
enum class TaskState {
    READY,
}

/**
 * A task built from a config definition: its jobs, the triggers that start and stop it, its
 * schedule, and the repositories its jobs report through. A new task is READY.
 */
data class Task(
    val id: Long,
    val taskId: String,
    val taskName: String,
    val startTriggers: List<JobStatusSource>,
    val stopTriggers: List<JobStatusSource>,
    val schedule: Schedule,
    val jobs: List<BaseTask>,
    val jobResultRepository: JobResultRepository,
    val sharedJobDataRepository: SharedJobDataRepository,
    val privacyRepository: PrivacyRepository,
    val dataCollector: TaskNetworkStatsCollectorFactory,
    val systemStatus: SystemStatus,
    val taskStatsRepository: TaskStatsRepository,
    val configRepository: ConfigRepository,
    val locationRepository: LocationRepository,
    val isRepeating: Boolean,
    val isPrivileged: Boolean,
    val label: String,
    val dataUsageLimit: Long,
    val currentDataUsage: Long,
    val dataUsageAppStatusMode: String,
    val isPersistent: Boolean,
    val dependencies: List<String>,
    val priority: Int,
    val tag: String,
    val connectionRepository: ConnectionRepository,
    val state: TaskState = TaskState.READY,
    val isIntensiveNetworkWorker: Boolean = false,
) {
    // Told when the task has run for the last time; the task manager sets it when scheduling.
    @Volatile
    var executionListener: ((Task) -> Unit)? = null

    // A stopped task runs none of its remaining jobs.
    @Volatile
    var isStopped = false
        private set

    // Whether the stop came from the app through the API rather than from the SDK itself.
    var isApiStop = false
        private set

    /**
     * isApiStop is written before the volatile isStopped, so a thread that sees isStopped as true
     * also sees the matching isApiStop.
     */
    fun stop(isApiStop: Boolean) {
        this.isApiStop = isApiStop
        isStopped = true
    }

    /**
     * For example, taskName "daily" with id 7 gives "[daily:7]".
     */
    fun logTag(): String = "[$taskName:$id]"
}
