/*
 * Runs a speed test as a task's job under a watchdog timer and watches the network while it runs.
 * execute clears the stored record and installs a ResultDatabase that keeps the completed
 * ThroughputResultRecord for jobRecord. It then schedules TestTimeoutTask for the configured
 * duration and calls runTest on the calling thread. startTest assigns the run's ids, clears old
 * events and starts the network detector, and onFinish stops the detector, so each run must pass
 * through both. config must be assigned before execute, which reads it to choose the timeout.
 */
package app.throughput

import android.app.Application
import app.job.JobIdFactory
import app.job.base.JobResult
import app.speedtest.SpeedTest
import app.upload.UploadTester
import config.SpeedTestJobConfig
import datetime.DateTimeRepository
import detection.ContinuousNetworkDetector
import detection.NetworkChangeListener
import detection.ServiceStateDetector
import events.EventRecorder
import repository.ConnectionRepository
import results.ThroughputResultRecord
import task.BaseTask
import java.util.Timer

/**
 * The base of the speed tests. A runner sets config and resultReporter and calls runTest; the
 * test runs on the calling thread. From start to finish a network change is recorded as an event
 * and marks the run as connectionChanged. As a task's job, execute runs the test with the task's
 * id, bounded by the config's test duration.
 *
 * The upload test reports through resultReporter, the server-response test through database.
 * The upload test and the server-response test name the same members differently: runTest leads
 * to startTest, finishTest to onFinish, getTaskConfig to getJobConfig, type to getUploadTestName, and
 * getJobGroupId, measurementAgent, getExecutionId and nonMeasurementPeriod are the result id, task
 * id, task name and data endpoint.
 */
abstract class BaseSpeedTest(
    context: Application,
    jobIdFactory: JobIdFactory,
    private val eventRecorder: EventRecorder,
    private val dateTimeRepository: DateTimeRepository,
    private val continuousNetworkDetector: ContinuousNetworkDetector,
    serviceStateDetector: ServiceStateDetector,
    connectionRepository: ConnectionRepository
) : BaseTask(jobIdFactory) {
    /**
     * Read by execute for the timeout and returned by getJobConfig; reading it before assignment
     * throws UninitializedPropertyAccessException.
     */
    lateinit var config: SpeedTestJobConfig

    /** Where the server-response test reports its result. */
    var database: ResultDatabase? = null

    /**
     * Replaced by startTest's argument on every run; nonMeasurementPeriod returns it.
     */
    var dataEndpoint = ""
    /**
     * startTest takes a fresh id from jobIdFactory on every run, so each run's result has its own
     * id; it is 0 before the first run.
     */
    private var resultId = 0L
    /**
     * The current run's task name, which getTaskName and getExecutionId return.
     */
    private var name = ""

    /**
     * Volatile because the network listener writes it from the detector's callback while the
     * test's thread reads it; startTest resets it to false.
     */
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

    /**
     * A subclass overrides type or getUploadTestName. With neither, the type is the empty string,
     * which does not equal THROUGHPUT_UPLOAD's name, so execute takes the server-response
     * duration.
     */
    open val type: String
        get() = getUploadTestName()

    open fun getUploadTestName(): String = ""

    override fun getTestType(): String = type

    // The record a task's run of the test completed, which the task stores.
    private var record: JobResult? = null

    /**
     * Null until a run completes. execute clears it before each run, so a run that never completes
     * leaves no record from the run before it.
     */
    override fun jobRecord(): Any? = record

    // The thread the test runs on as a task's job.
    @Volatile
    private var runner: Thread? = null

    // What TestTimeoutTask bounds: this test, reporting through resultReporter. Stopping it
    // interrupts the run's waits.
    private val speedTest = object : SpeedTest {
        override val testName: String
            get() = type

        override val testRunner = object : SpeedTest.TestRunner {
            override fun stop() {
                // Only a run under execute has a runner; a stop at any other time does nothing.
                runner?.interrupt()
            }
        }

        override fun reportResult(testName: String, status: String, message: String) {
            // The status is dropped and only the message reaches onTestError; nothing happens
            // while resultReporter is null.
            resultReporter?.onTestError(testName, message)
        }
    }

    override fun execute(startTimeMills: Long, taskName: String, dataEndpoint: String, isOriginal: Boolean) {
        record = null
        super.execute(startTimeMills, taskName, dataEndpoint, isOriginal)
        // Replaces any database set earlier. Progress reports are ignored, and only the completed
        // result becomes the job record.
        database = object : ResultDatabase {
            override fun onTaskProgress(testName: String, result: ThroughputResultRecord) {}

            override fun onTaskComplete(testName: String, result: ThroughputResultRecord) {
                record = result
            }
        }
        // The upload test picks one of its configs: the longest duration bounds any of them.
        val testDuration = if (type == TestType.THROUGHPUT_UPLOAD.name) {
            // Example: upload configs of 5000 and 8000 give 8000, and an empty list gives 0.
            config.testConfig.throughputTestConfig.uploadConfigs.maxOfOrNull { it.testDuration } ?: 0L
        } else {
            config.testConfig.serverResponseTestConfig.testDuration
        }
        // Stored before the timer is scheduled, so a timeout can always find the thread to
        // interrupt.
        runner = Thread.currentThread()
        // A daemon timer, so it never keeps the process alive. It is cancelled in finally whether
        // runTest returns or throws, so a late timeout cannot hit a later job.
        val timer = Timer(true)
        timer.schedule(TestTimeoutTask(testDuration, speedTest), testDuration)
        try {
            runTest(taskId, taskName, dataEndpoint, isOriginal)
        } finally {
            timer.cancel()
            runner = null
            // A stop that came as the run ended does not reach the next job on this thread.
            Thread.interrupted()
        }
    }

    /** Where a runner starts the test. */
    open fun runTest(id: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) =
        startTest(id, taskName, dataEndpoint, isManualExecution)

    /**
     * Order matters: the flag and the events are cleared before the detector starts, so changes
     * from an earlier run are not counted, and the listener is set before start so the first
     * change is caught.
     */
    open fun startTest(id: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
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

    /**
     * A hook called last in startTest, once the detector is running; by default it does nothing.
     */
    open fun onStart(taskName: String, id: Long) {
    }

    open fun finishTest(taskName: String, id: Long) = onFinish(taskName, id)

    /**
     * super.onFinish runs before the detector stops, so a network change during BaseTask's
     * finishing is still flagged; onTaskFinished is the last hook.
     */
    override fun onFinish(taskName: String, id: Long) {
        super.onFinish(taskName, id)
        continuousNetworkDetector.stop()
        onTaskFinished(taskName, id)
    }

    open fun onTaskFinished(taskName: String, id: Long) {
    }

    fun getJobConfig(): SpeedTestJobConfig = config

    /**
     * Both accessors return the same config that execute reads.
     */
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

    /** Gets the server-response test's result once known, and again once the test has finished. */
    interface ResultDatabase {
        fun onTaskProgress(testName: String, result: ThroughputResultRecord)

        /**
         * Called once the test has finished, after any onTaskProgress calls; the database
         * installed by execute keeps only this result.
         */
        fun onTaskComplete(testName: String, result: ThroughputResultRecord)
    }
}
