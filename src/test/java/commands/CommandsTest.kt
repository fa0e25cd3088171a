/*
 * Runs the SDK's commands against the locator that the app's own start created, with a real
 * database, real broadcasts and a local HTTP server for config fetches. addLatencyJob registers a
 * fake "latency" job, and schedule enables collection and schedules a task with id 5 and a 1000 ms
 * delay. storedResults reads the job results table, and await polls because jobs run on a worker
 * thread. Tasks fire once idleFor moves the main looper's clock past their delay; tests then wait
 * for the task list to empty before reading the stored rows. UidTraffic replaces the per-app
 * traffic counters in the data-usage test.
 */
package commands

import app.job.JobIdFactory
import android.content.Intent
import android.net.TrafficStats
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Looper
import app.data.store.KeyValueStore
import app.storage.DatabaseHelper
import app.jobresult.mapper.JobResultMappers
import app.jobresult.mapper.JobResultToStringMapper
import app.mapping.JobResultEntityMapper
import app.testresult.LatencyResult
import app.testresult.TestEvents as VideoResult
import datetime.DateTimeRepository
import testevents.TestEvents
import com.sun.net.httpserver.HttpServer
import config.SdkConfig
import database.DataSource
import i8.AppServiceLocator
import java.net.InetSocketAddress
import java.time.Duration
import lb.TaskListRepository
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver
import nb.Schedule
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import table.JobResultsTable
import table.KeyValueTable
import table.TaskStatsTable
import task.BaseTask
import ua.SdkInitialiser

@RunWith(RobolectricTestRunner::class)
class CommandsTest {
    private val app = RuntimeEnvironment.getApplication()

    // The locator the app's start made.
    private val locator get() = AppServiceLocator.instance
    /**
     * A getter, so each read goes back to the repository's current list.
     */
    private val tasks get() = (locator.getTaskRepository() as TaskListRepository).getTasks()

    /**
     * Builds a config whose id and hash follow id, with one task that runs the "latency" job after
     * 1000 ms.
     */
    private fun config(id: Int, task: String) = """{"content":{"lastModifiedAt":"x","metaId":1,"config_id":$id,
        "config_hash":"h$id","cohort_id":"c","config":{"task_config":{},"tasks":[{"name":"$task",
        "schedule":{"initial_delay_ms":1000},"jobs":["latency"],"execution_triggers":[],"interruption_triggers":[]}]}}}"""

    /**
     * Incremented for each record, so every LatencyResult gets a new id.
     */
    private var resultId = 0L

    private fun addLatencyJob() {
        // The creator ignores its argument and builds a task whose record is always a
        // LatencyResult for task 3.
        locator.jobCreators["latency"] = { _ ->
            object : BaseTask(JobIdFactory()) {
                override fun getTestType() = "LATENCY"
                override fun jobRecord() = LatencyResult(++resultId, 3, "task", "LATENCY", "https://data", 1234)
            }
        }
    }

    // Tasks run only while collection is enabled.
    private fun schedule(name: String, override: String = "", job: String = "latency") {
        locator.getStorageRepository().onCollectionEnabled()
        // 5 becomes the task id; the override, when not blank, replaces the task name.
        ScheduleTaskCommand(locator, 5, name, job, Schedule(false, 1000), override).run()
    }

    /**
     * Opens a new DataSource on each call, so it reads whatever the jobs have stored so far.
     */
    private fun storedResults() = DataSource.selectAll(DataSource(DatabaseHelper(app, 1), listOf(JobResultsTable)), JobResultsTable)

    // Jobs run on the scheduler's worker thread: waits for what they leave, 5 s at most.
    private fun await(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 10 ms and does not fail on timeout; the assertions that follow fail instead.
        while (!done() && System.currentTimeMillis() < deadline) Thread.sleep(10)
    }

    @Test
    fun initialiseStoresTheKeyAndStartsTheSdk() {
        InitialiseSdkCommand(locator, "key-1").run()
        assertEquals("key-1", locator.getTaskState().getApiKey())
        assertTrue(SdkInitialiser.initialised)
    }

    @Test
    fun consentOnSchedulesTheConfigAndFetchesANewOne() {
        addLatencyJob()
        // This first config is in place before consent is given.
        UpdateSdkConfigJsonCommand(locator, config(1, "first")).run()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Every request to /config returns config 2.
        server.createContext("/config") { exchange ->
            val body = config(2, "fetched").toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            // Pointing sdkConfig at the server makes granting consent fetch a new config.
            locator.sdkConfig = SdkConfig(true, "http://127.0.0.1:${server.address.port}/config")
            SetCollectionConsentCommand(locator, true).run()
            assertTrue(locator.getConsentRepository().isConsentGiven())
            assertTrue(locator.getStorageRepository().isCollectionEnabled)
            // The jobs come from the config read before the fetch.
            assertEquals(listOf("first"), tasks.map { it.taskName })
            val deadline = System.currentTimeMillis() + 5000
            // The fetch ends asynchronously, so this loop drains the main looper and sleeps until
            // config 2 is current, for 5 s at most.
            while (locator.getConfigRepository().getCurrentConfig().configId != 2 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals(2, locator.getConfigRepository().getCurrentConfig().configId)
        } finally {
            // The server stops even when an assertion above fails.
            server.stop(0)
        }
        // Consent on has registered a screen-on receiver.
        assertTrue(shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(Intent.ACTION_SCREEN_ON) })

        // Consent off pauses the tasks and stops the subscriptions.
        SetCollectionConsentCommand(locator, false).run()
        assertFalse(locator.getStorageRepository().isCollectionEnabled)
        assertTrue(locator.getTaskManager().isApiDisabled)
        assertFalse(shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(Intent.ACTION_SCREEN_ON) })
        assertFalse(shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED) })
        // Two seconds passes the 1000 ms delay, and nothing is stored, so the paused task did not
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(storedResults().isEmpty())
    }

    @Test
    fun scheduledTaskRunsItsJobAndStoresTheResult() {
        addLatencyJob()
        schedule("manual")
        val task = tasks.single()
        assertEquals(5L, task.id)
        // 999 ms is one short of the delay; the next 1 ms reaches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
        assertTrue(storedResults().isEmpty())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        await { tasks.isEmpty() }
        assertEquals(listOf("LATENCY"), storedResults().map { it.jobType })
        // A task that has run its last time leaves the list.
        assertTrue(tasks.isEmpty())

        // A non-blank override renames the task; an unknown job schedules nothing.
        schedule("manual", override = "renamed")
        schedule("other", job = "unknown")
        assertEquals(listOf("renamed"), tasks.map { it.taskName })
        // The remaining task is the renamed one, and it has no start triggers.
        assertTrue(tasks.single().startTriggers.isEmpty())
    }

    @Test
    fun scheduledJobRunsAndItsReportedResultIsStored() {
        locator.jobCreators["VIDEO"] = { _ ->
            object : BaseTask(JobIdFactory()) {
                override fun getTestType() = "VIDEO"
                override fun execute(startTimeMills: Long, taskName: String, dataEndpoint: String, isOriginal: Boolean) {
                    // An error stores nothing; a result stores its common fields.
                    resultReporter!!.onTestError("VIDEO", "EMPTY_URL")
                    resultReporter!!.onTestResult("VIDEO", TestEvents.TestEventsBasic(9, 1, taskName, "VIDEO", "", 1234, 0, 0))
                }
            }
        }
        schedule("manual", job = "VIDEO")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        await { tasks.isEmpty() }
        val entity = storedResults().single()
        val mapper = JobResultEntityMapper(DateTimeRepository(), JobResultToStringMapper(JobResultMappers()))
        // The stored row carries task id 5 from the schedule, not the 1 in the reported event,
        // together with the database row's own id.
        assertEquals(VideoResult(entity.id, 5, "manual", "VIDEO", "manual", 1234), mapper.toModel(entity))
    }

    @Test
    @Config(shadows = [UidTraffic::class])
    fun taskRunRecordsItsDataUsage() {
        addLatencyJob()
        schedule("manual")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        await { tasks.isEmpty() }
        // One run leaves one task-stats row.
        val row = DataSource.selectAll(DataSource(DatabaseHelper(app, 1), listOf(TaskStatsTable)), TaskStatsTable).single()
        // The app is not visible: the run's 100 bytes received and 10 sent count to the background.
        assertEquals(listOf("manual", "0", "110", "100", "10", "0"), with(row) {
            listOf(taskName, foregroundDataUsage, backgroundDataUsage, backgroundDownloadDataUsage, backgroundUploadDataUsage, foregroundExecutionCount.toString())
        })
    }

    @Test
    fun stopTaskStopsOnlyTheNamedTask() {
        addLatencyJob()
        schedule("manual")
        val task = tasks.single()
        // An unknown name leaves the scheduled task running.
        StopTaskCommand(locator, "unknown").run()
        assertFalse(task.isStopped)
        StopTaskCommand(locator, "manual").run()
        // The task is marked as stopped through the API, and its execution listener is cleared.
        assertTrue(task.isStopped && task.isApiStop)
        assertNull(task.executionListener)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // After the 1000 ms delay has passed, nothing was stored.
        assertTrue(storedResults().isEmpty())
    }

    @Test
    fun rescheduleRunsEveryPausedTask() {
        addLatencyJob()
        schedule("a")
        schedule("b")
        // Pausing stops both tasks; RescheduleTaskCommand runs both again, giving two results.
        locator.getTaskManager().pause(false)
        RescheduleTaskCommand(locator).run()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        await { tasks.isEmpty() }
        assertEquals(2, storedResults().size)
    }

    @Test
    fun appVisibilityIsStored() {
        SetAppVisibilityCommand(locator, true).run()
        assertTrue(locator.appVisibilityRepository.isAppVisible)
        // The app-lifecycle trigger source gets the same value.
        assertEquals(true, locator.getAppLifecycleTriggerDataSource().state)
    }

    private fun legacyStore(): KeyValueStore {
        // Opens the legacy database by name, with no-op create and upgrade hooks.
        val helper = object : SQLiteOpenHelper(app, "sdk-legacy-database", null, 1) {
            override fun onCreate(database: SQLiteDatabase) {}
            override fun onUpgrade(database: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        return KeyValueStore(DataSource(helper, listOf(KeyValueTable)), KeyValueTable)
    }

    @Test
    fun legacyDatabaseIsMigratedAndRestartsOnlyWithConsentAndKey() {
        val legacy = legacyStore()
        legacy.putString("api_key", "legacy-key")
        // Undo what the app's own start may have done.
        locator.getPreferences().remove("collection_consent_given")
        locator.getPreferences().remove("sdk_version")
        // The key is migrated even without consent.
        MigrateLegacyDatabaseCommand(locator).run()
        assertEquals("legacy-key", locator.getTaskState().getApiKey())
        // No consent: the SDK is not restarted, so it stores no SDK version.
        assertNull(locator.getPreferences().getString("sdk_version", null))
        legacy.putString("collection_consent_given", "true")
        MigrateLegacyDatabaseCommand(locator).run()
        // With the legacy consent now present, the SDK restarts and stores its version.
        assertEquals("85.1.2", locator.getPreferences().getString("sdk_version", null))
        // A value the new store holds is kept: a withdrawn consent stays withdrawn.
        locator.getConsentRepository().setConsentGiven(false)
        MigrateLegacyDatabaseCommand(locator).run()
        assertFalse(locator.getConsentRepository().isConsentGiven())
        // A disabled SDK migrates nothing.
        locator.getPreferences().remove("api_key")
        locator.sdkConfig = SdkConfig(false, "")
        // With the SDK disabled in sdkConfig, the key just removed is not migrated back.
        MigrateLegacyDatabaseCommand(locator).run()
        assertNull(locator.getTaskState().getApiKey())
    }

    @Test
    fun packageReplacedRunsTheLegacyMigrationOnce() {
        legacyStore().putString("api_key", "legacy-key")
        val intent = Intent(Intent.ACTION_MY_PACKAGE_REPLACED)
        val deadline = System.currentTimeMillis() + 5000
        // Waits up to 5 s for the app's start to register a receiver for this action.
        while (shadowOf(app).getReceiversForIntent(intent).isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // One receiver, registered by the app's start, gets the broadcast.
        assertTrue(shadowOf(app).getReceiversForIntent(intent).single() is AppUpgradedReceiver)
        app.sendBroadcast(intent)
        // Idling delivers the broadcast, and the receiver migrates the legacy key.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("legacy-key", locator.getTaskState().getApiKey())
    }
}

// The app's traffic: each read finds 100 more bytes received and 10 more sent.
@Implements(TrafficStats::class)
class UidTraffic {
    /**
     * reads is shared by both methods and keeps counting for as long as the class is loaded.
     */
    companion object {
        private var reads = 0L

        @JvmStatic @Implementation
        fun getUidRxBytes(uid: Int) = 100 * ++reads

        @JvmStatic @Implementation
        fun getUidTxBytes(uid: Int) = 10 * reads
    }
}
