package app.task

import org.robolectric.RuntimeEnvironment
import app.jobresult.common.ScheduleConfigMapper
import app.jobresult.mapper.TaskRequestFactory
import app.repository.JobResultRepository
import app.repository.TaskStatsRepository
import app.system.SystemStatus
import app.throughput.JobFactory
import app.trigger.TriggerFactory
import app.job.model.JobInfo
import datausage.TaskNetworkStatsCollectorFactory
import datetime.DateTimeRepository
import i8.AppServiceLocator
import repository.ConnectionRepository
import repository.LocationRepository
import repository.NetworkStateRepositoryImpl
import repository.PrivacyRepository
import repository.SharedJobDataRepository
import schedule.ScheduleConfig
import telephony.Telephony
import usage.UidDataUsageReader

/** Task definitions and the factory that builds tasks from them, for the tests. */
object TaskFixtures {
    const val NOW = 1_000_000L

    fun factory(jobFactory: JobFactory = JobFactory(emptyMap()), locator: AppServiceLocator = AppServiceLocator(RuntimeEnvironment.getApplication())) =
        TaskRequestFactory(
            object : DateTimeRepository() {
                override fun getCurrentTimeMs() = NOW
            },
            TriggerFactory(locator), jobFactory, object : JobResultRepository {}, ScheduleConfigMapper(),
            SharedJobDataRepository(), object : PrivacyRepository {}, object : SystemStatus {},
            TaskNetworkStatsCollectorFactory(Telephony(RuntimeEnvironment.getApplication().getSystemService(android.telephony.TelephonyManager::class.java)!!), UidDataUsageReader(1), DateTimeRepository(),
                NetworkStateRepositoryImpl(RuntimeEnvironment.getApplication()), 1),
            object : TaskStatsRepository {}, locator.getConfigRepository(), object : LocationRepository {},
            ConnectionRepository(),
        )

    fun jobInfo(
        taskId: String = "t1",
        jobIds: List<String> = emptyList(),
        startTriggers: List<String> = emptyList(),
        stopTriggers: List<String> = emptyList(),
        longRunning: Boolean = false,
    ) = JobInfo(
        taskId, "name-$taskId", startTriggers, stopTriggers, ScheduleConfig(isLongRunning = longRunning), jobIds,
        isRepeating = true, isPrivileged = false, label = "label", dataUsageLimits = DataUsageLimits(100, 40, "foreground"),
        isPersistent = true, dependencies = listOf("core"), priority = 3, tag = "tag",
    )

    fun task(id: Long, longRunning: Boolean = false) = factory().createJob(jobInfo(longRunning = longRunning)).copy(id = id)
}
