package app.throughput

import android.app.Application
import app.job.JobIdFactory
import app.result.ThroughputRecord
import app.upload.UploadTester
import config.SpeedTestJobConfig
import datetime.DateTimeRepository
import detection.ContinuousNetworkDetector
import detection.NetworkChangeListener
import detection.ServiceStateDetector
import events.EventRecorder
import repository.ConnectionRepository
import results.ThroughputResultRecord

/**
 * The base of the speed tests. A runner sets config and resultReporter and calls runTest; the
 * test runs on the calling thread. From start to finish a network change is recorded as an event
 * and marks the run as connectionChanged.
 *
 * The upload test reports through resultReporter, the server-response test through database.
 * The upload test and the server-response test name the same members differently: runTest leads
 * to start2, onFinish2 to onFinish, getTaskConfig to getJobConfig, type to getUploadTestName, and
 * getJobGroupId, measurementAgent, getExecutionId and nonMeasurementPeriod are the result id, task
 * id, task name and data endpoint.
 */
abstract class BaseSpeedTest(
    context: Application,
    private val jobIdFactory: JobIdFactory,
    private val eventRecorder: EventRecorder,
    private val dateTimeRepository: DateTimeRepository,
    private val continuousNetworkDetector: ContinuousNetworkDetector,
    serviceStateDetector: ServiceStateDetector,
    connectionRepository: ConnectionRepository
) {
    lateinit var config: SpeedTestJobConfig
    var resultReporter: ResultReporter? = null

    /** Where the server-response test reports its result. */
    var database: ResultDatabase? = null

    var taskId = 0L
    var dataEndpoint = ""
    private var resultId = 0L
    private var name = ""

    @Volatile
    var connectionChanged = false

    private val networkListener = object : NetworkChangeListener {
        override fun onNetworkChanged(networkType: Int) {
            connectionChanged = true
            // An upload in progress stops at its next chunk
            UploadTester.connectionChanged.set(true)
            eventRecorder.record("CONNECTION_CHANGED", dateTimeRepository.now)
        }
    }

    open val type: String
        get() = getUploadTestName()

    open fun getUploadTestName(): String = ""

    /** Where a runner starts the test. */
    open fun runTest(id: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) =
        start2(id, taskName, dataEndpoint, isManualExecution)

    open fun start2(id: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        taskId = id
        name = taskName
        this.dataEndpoint = dataEndpoint
        resultId = jobIdFactory.createId()
        connectionChanged = false
        eventRecorder.clear()
        continuousNetworkDetector.listener = networkListener
        continuousNetworkDetector.start()
        onStart(taskName, id)
    }

    open fun onStart(taskName: String, id: Long) {
    }

    open fun onFinish2(taskName: String, id: Long) = onFinish(taskName, id)

    open fun onFinish(taskName: String, id: Long) {
        continuousNetworkDetector.stop()
        onTaskFinished(taskName, id)
    }

    open fun onTaskFinished(taskName: String, id: Long) {
    }

    fun getJobConfig(): SpeedTestJobConfig = config

    fun getTaskConfig(): SpeedTestJobConfig = getJobConfig()

    fun getEvents(): String = eventRecorder.getEvents()

    fun getResultId(): Long = resultId

    fun getTaskName(): String = name

    fun getJobGroupId(): Long = getResultId()

    val measurementAgent: Long
        get() = taskId

    fun getExecutionId(): String = getTaskName()

    val nonMeasurementPeriod: String
        get() = dataEndpoint

    /** Gets a test's result as soon as it is known, and again once the test has finished. */
    interface ResultReporter {
        fun onResult(testName: String, result: ThroughputRecord)

        fun onFinished(testName: String, result: ThroughputRecord)
    }

    /** Gets the server-response test's result once known, and again once the test has finished. */
    interface ResultDatabase {
        fun onTaskProgress(testName: String, result: ThroughputResultRecord)

        fun onTaskComplete(testName: String, result: ThroughputResultRecord)
    }
}
