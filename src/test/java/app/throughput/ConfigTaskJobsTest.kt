/*
 * Runs real config tasks end to end through the locator under Robolectric, against a local HTTP
 * server and a UDP reflector, and checks the job result rows they store. run loads a one-task
 * config with the given jobs, schedule and overrides, then enables collection. It polls until the
 * task list empties or a minute passes, advancing the main looper 10 ms per pass and letting a
 * callback act on the live tasks. It then reads every row of the job results table and pairs each
 * job type with its parsed JSON. Video, upload and server-response jobs each get their own server
 * context or config snippet.
 */
package app.throughput

import android.Manifest
import android.net.TrafficStats
import android.os.Looper
import android.os.SystemClock
import app.storage.DatabaseHelper
import app.task.Task
import com.sun.net.httpserver.HttpServer
import commands.EnableCollectionCommand
import commands.UpdateSdkConfigJsonCommand
import database.DataSource
import i8.AppServiceLocator
import lb.TaskListRepository
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTrafficStats
import table.JobResultsTable
import task.ResultReporter
import udpreflector.UdpReflector
import java.net.InetSocketAddress
import java.time.Duration

/** A config task's jobs, as the locator creates them, run and leave their rows. */
@RunWith(RobolectricTestRunner::class)
class ConfigTaskJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The server starts at construction, so contexts added later by tests are served at once; port
     * 0 picks a free port.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() }
    private val reflector = UdpReflector()
    /**
     * Three 64-byte packets sent 10 ms apart to the reflector's port, within a 5 s test.
     */
    private val udp = """"server_response_test_config":{"default_host":"127.0.0.1","port":${reflector.port},"packet_count":3,
        "packet_size":64,"packet_interval":10,"test_duration":5000}"""

    @After
    fun stop() {
        server.stop(0)
        reflector.close()
    }

    /** Runs the config's task of these jobs and settings, and gives the rows stored by job type. */
    private fun run(jobs: String, settings: String, schedule: String = "{}", whileRunning: (List<Task>) -> Unit = {}): List<Pair<String, JSONObject>> {
        UpdateSdkConfigJsonCommand(AppServiceLocator.instance, """{"content":{"lastModifiedAt":"x","metaId":1,"config_id":1,
            "config_hash":"h","cohort_id":"c","config":{"task_config":{},"tasks":[{"name":"t","schedule":$schedule,
            "jobs":[$jobs],"execution_triggers":[],"interruption_triggers":[],"config_overrides":{$settings}}]}}}""").run()
        EnableCollectionCommand(AppServiceLocator.instance).run()
        // Polling ends once the task list is empty or 60 s of wall time have passed.
        val deadline = System.currentTimeMillis() + 60_000
        while ((AppServiceLocator.instance.getTaskRepository() as TaskListRepository).getTasks().isNotEmpty() &&
            System.currentTimeMillis() < deadline) {
            whileRunning((AppServiceLocator.instance.getTaskRepository() as TaskListRepository).getTasks())
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(2)
        }
        // Reads every row of JobResultsTable through a new DataSource.
        return DataSource.selectAll(DataSource(DatabaseHelper(app, 1), listOf(JobResultsTable)), JobResultsTable)
            .map { it.jobType to JSONObject(it.resultJson) }
    }

    private val video = javaClass.getResourceAsStream("/video.mp4")!!.readBytes()

    private fun videoSettings(): String {
        // HEAD gets no body; GET gets the whole file with its length declared.
        server.createContext("/video.mp4") { exchange ->
            val head = exchange.requestMethod == "HEAD"
            exchange.sendResponseHeaders(200, if (head) -1 else video.size.toLong())
            exchange.responseBody.use { if (!head) it.write(video) }
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        addPassThroughDecoder()
        // The only binding has weight 100, and every timeout is 60 s, well above the 10 s maximum
        // play time.
        return """"video_config":{"bindings":[{"weight":100,"platform":"CDN","quality":"HD",
            "resource":"http://127.0.0.1:${server.address.port}/video.mp4"}],"max_play_time_ms":10000,"global_timeout":60000,
            "initialisation_timeout":60000,"buffering_timeout":60000,"seeking_timeout":60000,"video_info_request_timeout":60000,
            "default_buffer_ms":15000,"max_buffer_ms":50000,"buffer_for_playback_ms":2500,
            "buffer_for_playback_after_rebuffer_ms":5000}"""
    }

    @Test
    fun videoMeasuresOnEveryRun() {
        // A repeat count of 2 gives two runs and so two VIDEO rows.
        val rows = run(""""VIDEO"""", videoSettings(), """{"repeat_period_ms":1000,"repeat_count":2}""")
        assertEquals(listOf("VIDEO", "VIDEO"), rows.map { it.first })
        // Each run played the video itself.
        assertTrue(rows.all { it.second.getInt("renderedFrames") > 0 && it.second.getLong("duration") >= it.second.getLong("playingTime") })
        assertEquals(video.size, rows[1].second.getInt("downloadedBytes"))
    }

    @Test
    fun failedVideoIsReportedOnce() {
        val errors = ArrayList<String>()
        run(""""VIDEO"""", videoSettings()) { tasks ->
            val job = tasks.singleOrNull()?.jobs?.single() as VideoTestTask?
            // The job waits for its playback's end when it fails.
            val waiting = Thread.getAllStackTraces().values.any { stack ->
                stack.toList().zipWithNext().any { (callee, caller) -> callee.methodName == "await" && caller.className == VideoTestTask::class.java.name }
            }
            if (job != null && waiting && errors.isEmpty()) {
                job.resultReporter = object : ResultReporter {
                    override fun onTestError(type: String, error: String) { errors += error }
                }
                job.onTaskFailed("t", 0)
            }
        }
        // Exactly one error reaches the reporter, with the text unknown.
        assertEquals(listOf("unknown"), errors)
    }

    @Test
    fun uploadsOfOneTaskKeepTheirRows() {
        // The set of all threads is captured on the first poll while the task runs, so threads
        // that appear later can be told apart.
        var threads = emptySet<Thread>()
        // Device-wide counters: the server counts the body as sent 100 ms after it came, between two
        // polls of the byte count, and answers at once.
        ShadowTrafficStats.setTotalRxBytes(0)
        ShadowTrafficStats.setTotalTxBytes(0)
        server.createContext("/upload") { exchange ->
            val size = exchange.requestBody.readBytes().size
            // The short pause comes before the clock and the sent count move, so a poll can still
            // read the old values first.
            Thread.sleep(5)
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 100)
            ShadowTrafficStats.setTotalTxBytes(TrafficStats.getTotalTxBytes().toInt() + size)
            // This header supplies the cdnPop value asserted below.
            exchange.responseHeaders.add("X-Amz-Cf-Pop", "LHR62-C1")
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        // Two upload jobs in one task; each must store its own row.
        val rows = run(""""THROUGHPUT_UPLOAD","THROUGHPUT_UPLOAD"""", """"throughput_test_config":{"upload_configs":[{
            "url":"http://127.0.0.1:${server.address.port}/upload?s=%d","server_count":1,"test_size":"MICRO_TEST",
            "test_duration":10000,"request_method":"POST","sampling_interval":0}]}""") {
            if (threads.isEmpty()) threads = Thread.getAllStackTraces().keys
        }
        assertEquals(listOf("THROUGHPUT_UPLOAD", "THROUGHPUT_UPLOAD"), rows.map { it.first })
        for ((_, row) in rows) {
            assertEquals(0, row.getInt("status"))
            // Each row counts 131072 bytes, which is 128 KiB, for the MICRO_TEST size.
            assertEquals(131072, row.getInt("byteCount"))
            assertTrue(row.getDouble("throughput") > 0)
            assertEquals("LHR62-C1", row.getString("cdnPop"))
        }
        // The byte counts' threads end with their runs (the network events' one idles for a second).
        Thread.sleep(1500)
        // pool- is the name prefix of threads from the default thread factory, so any new one
        // still alive after 1.5 s outlived its run.
        assertEquals(emptyList<Thread>(), (Thread.getAllStackTraces().keys - threads).filter { it.name.startsWith("pool-") })
    }

    @Test
    fun serverResponseReachesTheReflector() {
        val row = run(""""THROUGHPUT_SERVER_RESPONSE"""", udp).single()
        assertEquals("THROUGHPUT_SERVER_RESPONSE", row.first)
        assertEquals(0, row.second.getInt("throughput_server_response_test_status"))
        // Received packets are numbered from 1, so three packets give [1,2,3].
        assertEquals("[1,2,3]", row.second.getString("throughput_server_response_received_packets"))
    }

    @Test
    fun jobWithoutSettingsLeavesTheTaskGoingOn() {
        // VIDEO has no video_config here, yet the task goes on and the server-response job still
        // stores its row.
        assertEquals(listOf("THROUGHPUT_SERVER_RESPONSE"), run(""""VIDEO","THROUGHPUT_SERVER_RESPONSE"""", udp).map { it.first })
    }
}
