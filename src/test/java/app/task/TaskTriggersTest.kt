/*
 * Runs tasks from an SDK config through the app's locator under Robolectric and checks that start
 * and stop triggers govern when their probe job runs. start installs a probe job that records its
 * task name, loads the config and turns consent on. idle advances the main looper in steps of 100
 * ms and drains the scheduler's worker after each step, so timed runs and their follow-ups happen
 * in order. The last test drives broadcasts and the audio, telephony and location shadows, then
 * reads the state each trigger data source derives.
 */
package app.task

import android.app.usage.UsageStatsManager
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.AccessNetworkConstants
import android.telephony.NetworkRegistrationInfo
import android.telephony.TelephonyManager
import app.job.JobIdFactory
import app.trigger.CellularConnectionState
import app.trigger.CellularGenerationType
import app.trigger.LocationTriggerType
import app.trigger.NetworkEventType
import app.trigger.TaskState as CellType
import commands.RescheduleTaskCommand
import commands.SetCollectionConsentCommand
import commands.UpdateSdkConfigJsonCommand
import i8.AppServiceLocator
import java.time.Duration
import java.util.concurrent.ExecutorService
import lb.TaskListRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellInfoLteBuilder
import org.robolectric.shadows.NetworkRegistrationInfoTestBuilder
import org.robolectric.shadows.ServiceStateBuilder
import task.BaseTask

@RunWith(RobolectricTestRunner::class)
class TaskTriggersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locator = AppServiceLocator.instance
    private val runs = mutableListOf<String>()

    // Consent on, with a config of these tasks; their "probe" job notes the task it ran for.
    private fun start(vararg tasks: String) {
        // Each run of the probe job appends its task name to runs, and the tests compare that list
        // in order.
        locator.jobCreators["probe"] = { _ ->
            object : BaseTask(JobIdFactory()) {
                override fun getTestType() = "PROBE"
                override fun execute(startTimeMills: Long, taskName: String, dataEndpoint: String, isOriginal: Boolean) {
                    runs += taskName
                }
            }
        }
        UpdateSdkConfigJsonCommand(locator, """{"content":{"lastModifiedAt":"x","metaId":1,"config_id":1,"config_hash":"h",
            "cohort_id":"c","config":{"task_config":{},"tasks":[${tasks.joinToString()}]}}}""").run()
        SetCollectionConsentCommand(locator, true).run()
    }

    /**
     * Each task waits 1 s, then runs up to three times 1 s apart, so an unhindered task finishes
     * in about 3 s; more appends extra JSON fields after interruption_triggers.
     */
    private fun task(name: String, start: String, stop: String = "", more: String = "") = """{"name":"$name","jobs":["probe"],
        "schedule":{"initial_delay_ms":1000,"repeat_period_ms":1000,"repeat_count":3},
        "execution_triggers":[$start],"interruption_triggers":[$stop]$more}"""

    // Runs go to the task scheduler's worker thread: the clock moves in steps of at most 100 ms,
    // each waiting for the runs it started.
    private val worker = TaskScheduler::class.java.getDeclaredField("worker").apply { isAccessible = true }
        .get(locator.getTaskManager().taskScheduler) as ExecutorService

    private fun idle(ms: Long = 0) {
        var left = ms
        do {
            // minOf caps each step at 100 ms, so idle(250) steps 100, 100 and 50. With ms 0 the
            // loop still runs once, running only work that is already due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(left, 100)))
            worker.submit {}.get()
            left -= 100
        } while (left > 0)
    }

    /**
     * The broadcast goes through the main looper, so idle follows to run the receivers and
     * whatever they queue.
     */
    private fun broadcast(intent: Intent) = app.sendBroadcast(intent).also { idle() }

    @Test
    fun runsWaitForStartTriggersAndStopTriggersStopTheTask() {
        start(task("screen", "\"screen_on\"", "\"screen_off\""),
            task("ssid", "\"wifi_connected_to_ssid\"", "\"screen_off\"", ""","wifi_ssid_regex":"home-.*","is_network_intensive":true"""))
        // getTasks gives the tasks in config order, which the destructuring relies on.
        val (screen, ssid) = (locator.getTaskRepository() as TaskListRepository).getTasks()
        // Only the ssid task sets is_network_intensive in its extra fields.
        assertTrue(ssid.isIntensiveNetworkWorker && !screen.isIntensiveNetworkWorker)
        idle(3000)
        // other-net does not match home-.*, so the ssid task keeps waiting; home-net below matches
        // and starts it.
        locator.getWifiConnectedTriggerDataSource().report("other-net")
        idle(3000)
        // Neither task has run: screen waits for screen_on and ssid for a matching network.
        assertEquals(listOf<String>(), runs)
        locator.getWifiConnectedTriggerDataSource().report("home-net")
        idle(3000)
        // Finished, the task leaves the list through the dispatcher, which also drops its stop trigger.
        assertEquals(listOf(screen), locator.getTaskRepository().getAll())
        broadcast(Intent(Intent.ACTION_SCREEN_ON))
        idle(1000)
        broadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle(3000)
        // ssid ran all three times, while screen_off interrupted screen after two runs.
        assertEquals(listOf("ssid", "ssid", "ssid", "screen", "screen"), runs)
        assertTrue(screen.isStopped)
        // ssid shares the screen_off stop trigger but had already finished and lost that trigger,
        // so it is not stopped.
        assertFalse(ssid.isStopped)
    }

    @Test
    fun wifiOnOffReschedulesAndNothingRunsWhileCollectionIsDisabled() {
        start(task("w", ""))
        // The task is paused before Wi-Fi comes on, so only the Wi-Fi trigger's reschedule can
        // make it run.
        locator.getTaskManager().pause(false)
        broadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED))
        // Once the report settles, the Wi-Fi trigger reschedules the paused task.
        val deadline = System.currentTimeMillis() + 10000
        // The Wi-Fi report settles asynchronously, so this polls in real time for up to 10 s,
        // advancing the looper a second on each pass.
        while (runs.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(50).also { idle(1000) }
        assertEquals(listOf("w"), runs)
        runs.clear()
        // With consent withdrawn, neither rescheduling nor five seconds of idling may start a run.
        SetCollectionConsentCommand(locator, false).run()
        RescheduleTaskCommand(locator).run()
        idle(5000)
        assertEquals(listOf<String>(), runs)
    }

    @Test
    fun triggerSourcesHearTheirSignals() {
        start()
        // EXTRA_NO_CONNECTIVITY set to true makes the network source report DISCONNECTED.
        broadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true))
        assertEquals(NetworkEventType.DISCONNECTED, locator.getNetworkConnectedTriggerDataSource().state)
        // The bucket is set first, and the bucket source shows it after the screen-off broadcast.
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_RARE)
        broadcast(Intent(Intent.ACTION_SCREEN_OFF))
        assertEquals(UsageStatsManager.STANDBY_BUCKET_RARE, locator.getAppBucketTriggerDataSource().state)
        app.getSystemService(AudioManager::class.java)!!.mode = AudioManager.MODE_IN_COMMUNICATION
        idle()
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, locator.getAudioStateTriggerDataSource().state)

        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // A registered LTE cell makes the cell source report LTE; that enum is imported under the
        // name CellType.
        telephony.setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().setRegistered(true).build()))
        assertEquals(CellType.LTE, locator.getCellTriggerDataSource().state)
        val generations = mutableListOf<CellularGenerationType>()
        locator.getCellularGenerationDataSource().addListener { generations += it }
        // Two service states, LTE then NR: the listener hears 4G connect, then on the switch 4G
        // disconnect and 5G connect.
        for (technology in listOf(TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR)) {
            telephony.setServiceState(ServiceStateBuilder.newBuilder().setNetworkRegistrationInfoList(listOf(
                NetworkRegistrationInfoTestBuilder.newBuilder().setDomain(NetworkRegistrationInfo.DOMAIN_PS)
                    .setTransportType(AccessNetworkConstants.TRANSPORT_TYPE_WWAN).setAccessNetworkTechnology(technology)
                    .setRegistrationState(NetworkRegistrationInfo.REGISTRATION_STATE_HOME).build())).build())
        }
        assertEquals(CellularConnectionState.CONNECTED, locator.getCellularConnectedTriggerDataSource().state)
        assertEquals(listOf(CellularGenerationType.FOUR_G_CONNECTED, CellularGenerationType.FOUR_G_DISCONNECTED,
            CellularGenerationType.FIVE_G_CONNECTED), generations)

        // Reads of the location: a new fix has improved it, then none known has expired it.
        val locations = shadowOf(app.getSystemService(LocationManager::class.java))
        // A fix with time 1, read through the location repository, counts as an improvement; a
        // null last location then makes the next read report expiry.
        locations.setLastKnownLocation("gps", Location("gps").apply { time = 1 })
        locator.locationRepository.getLastKnownLocation()
        assertEquals(LocationTriggerType.LOCATION_HAS_IMPROVED, locator.getLocationHasImprovedTriggerDataSource().state)
        locations.setLastKnownLocation("gps", null)
        locator.locationRepository.getLastKnownLocation()
        assertEquals(LocationTriggerType.LOCATION_EXPIRED, locator.getLocationExpiredTriggerDataSource().state)
    }
}
