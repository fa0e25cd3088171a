/*
 * Starts the SDK as the manifest's application does and waits for it to work, using two polling
 * loops that run Robolectric's main looper. The first loop waits until a fetched config replaces
 * the initial one. The second waits until every scheduled task has left the task list. Both loops
 * are bounded by wall-clock deadlines, so an endpoint that never answers or a task that never
 * finishes ends the wait instead of hanging.
 */
package meteor.test.and.grade.internet.connection.speed

import android.Manifest
import android.os.Looper
import app.storage.DatabaseHelper
import app.throughput.addPassThroughDecoder
import database.DataSource
import i8.AppServiceLocator
import lb.TaskListRepository
import org.json.JSONObject
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import table.JobResultsTable
import java.time.Duration

/**
 * The app's start under Robolectric (README, "Start the app"): the app made by the manifest starts
 * the SDK with -Dsdk.apiKey and -Dsdk.consent, and this prints what the SDK did: the config fetched
 * from -Dsdk.configEndpoint, the tasks scheduled, and what their jobs stored while the phone's
 * clock (Robolectric's) lets the configured time pass.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun start() {
        val locator = AppServiceLocator.instance
        val app = RuntimeEnvironment.getApplication()
        assertSame(app, locator.getApplication())
        addPassThroughDecoder()
        // A phone grants the manifest's normal permissions at install; Robolectric does not.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        val looper = shadowOf(Looper.getMainLooper())
        val tasks = { (locator.getTaskRepository() as TaskListRepository).getTasks() }
        // The fetched config is made current, and its tasks scheduled, on the main thread.
        var deadline = System.currentTimeMillis() + 15_000
        // A configId of -1 means no fetched config is current yet. With an empty endpoint nothing
        // is fetched, so this wait is skipped.
        while (locator.sdkConfig.configEndpoint.isNotEmpty() && locator.getConfigRepository().getCurrentConfig().configId == -1 &&
            System.currentTimeMillis() < deadline) {
            looper.idle()
            // The short sleep gives other threads time between idles of the main looper.
            Thread.sleep(10)
        }
        val config = locator.getConfigRepository().getCurrentConfig()
        println("API key: " + locator.getTaskState().getApiKey())
        println("Consent given: " + locator.getConsentRepository().isConsentGiven())
        println("Config in use: id " + config.configId + ", hash '" + config.configHash + "', tasks " + config.taskConfig.tasks.map { it.name })
        println("Tasks scheduled: " + tasks().map { it.taskName + " " + it.schedule })
        // Each task leaves the list once it has run for the last time.
        deadline = System.currentTimeMillis() + 300_000
        while (tasks().isNotEmpty() && System.currentTimeMillis() < deadline) {
            // Each pass moves Robolectric's clock by 10 ms, so task delays pass far faster than
            // real time, while the 300-second deadline counts real time.
            looper.idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
        // Every stored job result is printed with its task name; getString throws if a row's JSON
        // lacks JOB_RESULT_TASK_NAME.
        DatabaseHelper(app, 1).use { helper ->
            for (row in DataSource.selectAll(DataSource(helper, listOf(JobResultsTable)), JobResultsTable)) {
                println("Job result: " + row.jobType + ", task " + JSONObject(row.resultJson).getString("JOB_RESULT_TASK_NAME") + ": " + row.resultJson)
            }
        }
    }
}
