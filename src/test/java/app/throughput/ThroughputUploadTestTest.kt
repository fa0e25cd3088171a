/*
 * Runs ThroughputUploadTest's upload path end to end under Robolectric and checks the
 * ThroughputRecord it reports. Each test builds the test through run, gives it UploadConfig
 * entries that point at a local HttpServer started by serve, and collects every ResultReporter
 * call into results. The server's handler decides what the upload meets: the body it must read,
 * the clock and device-wide traffic counters, the response headers, or a network drop while the
 * request is still open. stopServer shuts whatever server serve left behind. The last test runs
 * TestTimeoutTask on its own against a SpeedTest that records its calls.
 */
package app.throughput

import detection.ScreenStateDetector
import android.content.Context
import android.net.ConnectivityManager
import android.os.SystemClock
import app.factory.TestFactory
import app.job.JobIdFactory
import app.result.ThroughputRecord
import app.speedtest.SpeedTest
import app.upload.ProbeStatus
import app.upload.TestProfile
import app.upload.TestSize
import app.upload.UploadTester
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import config.SpeedTestConfig
import config.SpeedTestJobConfig
import config.ThroughputTestConfig
import config.UploadConfig
import datetime.DateTimeRepository
import detection.ContinuousNetworkDetector
import detection.ServiceStateDetector
import device.ConnectivityInfo
import device.DeviceSdk
import events.EventRecorder
import location.request.LocationUpdateRequester
import network.ThreadTrafficTagger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTrafficStats
import repository.ConnectionRepository
import java.net.InetSocketAddress
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ThroughputUploadTestTest {
    /**
     * Holds at most one server per test so stopServer can shut it. It stays null when a test never
     * calls serve, as in the DNS and no-config tests, and then stop is skipped.
     */
    private var server: HttpServer? = null
    private val results = mutableListOf<Pair<String, ThroughputRecord>>()

    @After
    fun stopServer() {
        // A delay of 0 stops at once and does not wait for exchanges still in progress.
        server?.stop(0)
    }

    /**
     * Builds the test from real collaborators and runs it with task id 7. The tests read the
     * returned list straight after runTest returns, so every reporter call they check has already
     * been made by then.
     */
    private fun run(vararg uploads: UploadConfig): List<Pair<String, ThroughputRecord>> {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = ConnectivityInfo(app)
        val test = ThroughputUploadTest(
            app,
            TestFactory(app, ThreadTrafficTagger(DeviceSdk()), LocationUpdateRequester()),
            DateTimeRepository(),
            JobIdFactory(),
            EventRecorder(),
            ContinuousNetworkDetector(connectivity, null, Executors.defaultThreadFactory()),
            ServiceStateDetector(app, ScreenStateDetector(app)),
            ConnectionRepository()
        )
        // With no uploads, as in run(), the list is empty, which the no-config test expects to be
        // reported as ERROR.
        test.config = SpeedTestJobConfig(SpeedTestConfig(ThroughputTestConfig(uploads.toList())))
        // Each callback is stored with its kind so that a test can check both the order and that
        // one result comes before one finish.
        test.resultReporter = object : task.ResultReporter {
            override fun onResult(testName: String, result: ThroughputRecord) {
                results.add("result" to result)
            }

            override fun onFinished(testName: String, result: ThroughputRecord) {
                results.add("finished" to result)
            }
        }
        // The 7 given here is the taskId the first test finds in the record.
        test.runTest(7L, "user-task", "endpoint", true)
        return results
    }

    private fun serve(handle: (HttpExchange) -> Unit): String {
        // Port 0 lets the system pick a free port, which is read back from address below. The
        // context closes every exchange after the handler, even when the handler sends no body.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/upload") { exchange ->
                handle(exchange)
                exchange.close()
            }
            start()
        }
        return "http://127.0.0.1:${server!!.address.port}/upload?server=%d"
    }

    /**
     * Every test shares this MICRO_TEST POST config and changes only the URL.
     */
    private fun upload(url: String) = UploadConfig(url, 1, TestSize.MICRO_TEST, 10_000L, "POST", 0L)

    @Test
    fun microUploadCompletesWithTheProfileByteCount() {
        // Device-wide counters: the server counts the body as sent 100 ms after the first write
        ShadowTrafficStats.setTotalRxBytes(0)
        // Both counters start at 0, so the value the handler sets is the upload's whole traffic.
        ShadowTrafficStats.setTotalTxBytes(0)
        var received = 0L
        val url = serve { exchange ->
            received = exchange.requestBody.readBytes().size.toLong()
            // Moving the clock on by 100 ms inside the request is what makes transferTime exactly
            // 100.
            SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 100)
            // The device-wide sent count now equals the body size that was read.
            ShadowTrafficStats.setTotalTxBytes(received.toInt())
            // Answers once the byte-count task has seen the whole body sent
            val until = System.currentTimeMillis() + 5_000
            // Polls every 5 ms, for 5 s at most, until UploadTester.endNanos passes
            // writeStartNanos. A reply sent earlier could end the upload before the byte count has
            // been taken.
            while (UploadTester.endNanos < UploadTester.writeStartNanos && System.currentTimeMillis() < until) {
                Thread.sleep(5)
            }
            // These headers become cdnPop and, joined with ", ", requestIds.
            exchange.responseHeaders.add("X-Amz-Cf-Pop", "LHR62-C1")
            exchange.responseHeaders.add("x-amz-request-id", "req1")
            exchange.responseHeaders.add("x-amz-id-2", "id2")
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(200, -1)
        }
        val records = run(upload(url))

        // The expected size comes from the MICRO_TEST profile, not from the body that was sent.
        val bytes = TestProfile.MICRO_TEST.getUploadByteCount().toLong()
        assertEquals(bytes, received)
        assertEquals(listOf("result", "finished"), records.map { it.first })
        val record = records[0].second
        assertEquals(ProbeStatus.COMPLETED.value, record.status)
        assertEquals(bytes, record.byteCount)
        assertEquals(100L, record.transferTime)
        // Throughput is bits per millisecond: for example, 1000 bytes in 100 ms would give 1000 *
        // 8 / 100 = 80.0.
        assertEquals(bytes * 8.0 / 100, record.throughput, 0.001)
        // Two addresses are joined with ", ", and both are the loopback address here.
        assertEquals("127.0.0.1, 127.0.0.1", record.serverAddress)
        assertEquals("LHR62-C1", record.cdnPop)
        assertEquals("req1, id2", record.requestIds)
        assertTrue(record.serverDate > 0)
        assertEquals(7L, record.taskId)
        assertEquals("THROUGHPUT_UPLOAD", record.jobType)
        assertEquals("[]", record.events)
        assertEquals(null, record.speedSamples)
        assertEquals(ProbeStatus.COMPLETED.value, records[1].second.status)
    }

    @Test
    fun networkChangeDuringTheUploadGivesConnectionChanged() {
        val app = RuntimeEnvironment.getApplication()
        val url = serve { exchange ->
            exchange.requestBody.readBytes()
            // Marks the default network inactive while the upload's request is still held open.
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
            // Long enough for the detector to poll the network again
            Thread.sleep(ContinuousNetworkDetector.POLL_INTERVAL_MS * 3)
            exchange.sendResponseHeaders(200, -1)
        }
        val record = run(upload(url))[0].second
        // The connection change outranks the 200 that is sent afterwards.
        assertEquals(ProbeStatus.CONNECTION_CHANGED.value, record.status)
        assertTrue(record.events.contains("CONNECTION_CHANGED"))
    }

    @Test
    fun noUploadConfigReportsError() {
        val records = run()
        assertEquals(listOf("result", "finished"), records.map { it.first })
        assertEquals(ProbeStatus.ERROR.value, records[0].second.status)
        assertEquals(0L, records[0].second.byteCount)
    }

    @Test
    fun unresolvableHostGivesDnsError() {
        // The .invalid top-level domain is reserved and never resolves, so the run fails at DNS.
        val record = run(upload("http://upload.example.invalid/upload"))[0].second
        assertEquals(ProbeStatus.DNS_ERROR.value, record.status)
        assertEquals("upload.example.invalid, -32768", record.serverAddress)
    }

    @Test
    fun timeoutTaskReportsErrorAndStopsTheRunner() {
        val calls = mutableListOf<String>()
        val speedTest = object : SpeedTest {
            override val testName = "upload"
            override val testRunner = object : SpeedTest.TestRunner {
                override fun stop() {
                    calls.add("stop")
                }
            }

            override fun reportResult(testName: String, status: String, message: String) {
                calls.add("$testName $status $message")
            }
        }
        // run is called directly, so the timeout fires at once. It reports the error first and
        // stops the runner after that.
        TestTimeoutTask(5_000L, speedTest).run()
        assertEquals(listOf("upload ERROR Timer has expired after 5000", "stop"), calls)
    }
}
