package app.jobresult.mapper

import datetime.DateTimeRepository
import app.job.model.JobInfo
import app.jobresult.common.ScheduleConfigMapper
import repository.ConfigRepository
import repository.ConnectionRepository
import app.repository.JobResultRepository
import repository.LocationRepository
import repository.PrivacyRepository
import repository.SharedJobDataRepository
import app.repository.TaskStatsRepository
import app.system.SystemStatus
import app.task.Task as TaskState
import app.throughput.JobFactory
import app.trigger.TriggerFactory
import datausage.TaskNetworkStatsCollectorFactory

/**
 * A factory class for creating TaskState instances from JobInfo instances.
 *
 * It uses the provided dependencies to create the TaskState objects.
 *
 * @property jobResultRepository The JobResultRepository instance to be used in the created TaskState objects.
 * @property scheduleConfigMapper The ScheduleConfigMapper instance used to map the schedule of the created TaskState objects.
 * @property sharedJobDataRepository The SharedJobDataRepository instance to be used in the created TaskState objects.
 * @property privacyRepository The PrivacyRepository instance to be used in the created TaskState objects.
 * @property systemStatus The SystemStatus instance to be used in the created TaskState objects.
 * @property taskNetworkStatsCollectorFactory The TaskNetworkStatsCollectorFactory instance to be used in the created TaskState objects.
 * @property taskStatsRepository The TaskStatsRepository instance to be used in the created TaskState objects.
 * @property configRepository The ConfigRepository instance to be used in the created TaskState objects.
 */

class TaskRequestFactory(
    private val dateTimeRepository: DateTimeRepository,
    private val triggerFactory: TriggerFactory,
    private val jobFactory: JobFactory,
    private val jobResultRepository: JobResultRepository,
    private val scheduleConfigMapper: ScheduleConfigMapper,
    private val sharedJobDataRepository: SharedJobDataRepository,
    private val privacyRepository: PrivacyRepository,
    private val systemStatus: SystemStatus,
    private val taskNetworkStatsCollectorFactory: TaskNetworkStatsCollectorFactory,
    private val taskStatsRepository: TaskStatsRepository,
    private val configRepository: ConfigRepository,
    private val locationRepository: LocationRepository,
    private val connectionRepository: ConnectionRepository
) {

    /**
     * Builds a new TaskState on every call. Triggers, schedule and jobs are created fresh, while
     * the repositories and collectors are the same instances for every task this factory builds.
     */
    fun createJob(request: JobInfo): TaskState {
        // The task id's hash is added to the current time to build the id
        val fakeTime: Long = dateTimeRepository.getCurrentTimeMs() + request.taskId.hashCode()
        return TaskState(
            id = fakeTime,
            taskId = request.taskId,
            taskName = request.taskName,
            startTriggers = triggerFactory.createTriggers(request.startTriggers),
            stopTriggers = triggerFactory.createTriggers(request.stopTriggers),
            schedule = scheduleConfigMapper.map(request.scheduleConfig),
            jobs = request.jobIds.mapNotNull { jobId ->
                jobFactory.createJob(jobId,request.taskId)
            },
            jobResultRepository = jobResultRepository,
            sharedJobDataRepository = sharedJobDataRepository,
            privacyRepository = privacyRepository,
            dataCollector = taskNetworkStatsCollectorFactory,
            systemStatus = systemStatus,
            taskStatsRepository = taskStatsRepository,
            configRepository = configRepository,
            locationRepository = locationRepository,
            isRepeating = request.isRepeating,
            isPrivileged = request.isPrivileged,
            label = request.label,
            dataUsageLimit = request.dataUsageLimits.dataLimit,
            currentDataUsage = request.dataUsageLimits.dataUsage,
            dataUsageAppStatusMode = request.dataUsageLimits.appStatusMode,
            isPersistent = request.isPersistent,
            dependencies = request.dependencies,
            priority = request.priority,
            tag = request.tag,
            connectionRepository = connectionRepository
        )
    }
}
