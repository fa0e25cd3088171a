/*
 * Runs the UDP server-response test against a local reflector and checks the record it hands to
 * onTaskComplete. newTest wires a ServerResponseTest with Robolectric-backed collaborators and,
 * unless a locator is given, a fixed location. run sets the probe's server port, a config of five
 * 64-byte packets and a recording database, then calls runTest and returns the completed record.
 * The cases cover a full run, endpoint choice by the phone's location, fallback to the default
 * host, DNS and socket errors, and a connection change that overrides the status.
 */
package app.throughput

import detection.ScreenStateDetector
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import app.factory.TestFactory
import app.job.JobIdFactory
import config.ServerEndpoint
import config.ServerResponseTestConfig
import config.SpeedTestConfig
import config.SpeedTestJobConfig
import config.ThroughputTestConfig
import datetime.DateTimeRepository
import detection.ContinuousNetworkDetector
import detection.ServiceStateDetector
import device.ConnectivityInfo
import device.DeviceSdk
import events.EventRecorder
import measurement.LocationInfo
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
import i8.AppServiceLocator
import repository.ConnectionRepository
import repository.LocationRepository
import results.ThroughputResultRecord
import throughputtest.ThroughputTestResult
import udpprobe.ProbeStatus
import udpprobe.UdpResponseProbe
import udpreflector.UdpReflector
import java.net.DatagramSocket
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ServerResponseTestTest {
    private val reflector = UdpReflector()
    private val reports = mutableListOf<String>()

    @After
    fun stopReflector() = reflector.close()

    /**
     * With a locator, its test factory and location repository replace the local ones, so the
     * location comes from the location manager shadow instead of the argument.
     */
    private fun newTest(location: LocationInfo?, locator: AppServiceLocator? = null): ServerResponseTest {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = ConnectivityInfo(app)
        return ServerResponseTest(
            app, locator?.testFactory ?: TestFactory(app, ThreadTrafficTagger(DeviceSdk()), LocationUpdateRequester()), DateTimeRepository(), JobIdFactory(),
            EventRecorder(), ContinuousNetworkDetector(connectivity, null, Executors.defaultThreadFactory()),
            ServiceStateDetector(app, ScreenStateDetector(app)),
            locator?.locationRepository ?: object : LocationRepository {
                override fun getLastKnownLocation() = location
            },
            ConnectionRepository()
        )
    }

    /** Runs a test of 5 packets of 64 bytes 10 ms apart (1.5 s at most) and gives its completed record. */
    private fun run(
        defaultHost: String,
        endpoints: List<ServerEndpoint>? = null,
        location: LocationInfo? = null,
        port: Int = reflector.port,
        locator: AppServiceLocator? = null
    ): ThroughputResultRecord {
        // The port is set through the class, not a test instance, so each run sets it before
        // building the test.
        UdpResponseProbe.serverPort = port
        val test = newTest(location, locator)
        // Null endpoints leave only the default host; 1_500 ms is the test duration.
        test.config = SpeedTestJobConfig(
            SpeedTestConfig(ThroughputTestConfig(emptyList()), ServerResponseTestConfig(endpoints, defaultHost, 5, 64, 10, 1_500L))
        )
        var completed: ThroughputResultRecord? = null
        test.database = object : BaseSpeedTest.ResultDatabase {
            override fun onTaskProgress(testName: String, result: ThroughputResultRecord) {
                reports.add("progress $testName")
            }

            override fun onTaskComplete(testName: String, result: ThroughputResultRecord) {
                reports.add("complete $testName")
                completed = result
            }
        }
        // completed!! throws if onTaskComplete has not been called by the time runTest returns.
        test.runTest(7L, "user-task", "endpoint", true)
        return completed!!
    }

    @Test
    fun runAgainstTheReflectorCompletes() {
        val record = run("127.0.0.1")

        val name = TestType.THROUGHPUT_SERVER_RESPONSE.name
        // One progress report comes before completion, both under the test type's name.
        assertEquals(listOf("progress $name", "complete $name"), reports)
        assertEquals(ProbeStatus.COMPLETED.value, record.testStatus)
        assertEquals(5, record.packetsSent)
        assertEquals(0, record.packetsLost)
        assertEquals(0, record.packetsDiscarded)
        assertTrue(record.avgLatency > 0.0 && record.minLatency <= record.avgLatency && record.avgLatency <= record.maxLatency)
        // The host appears twice, joined by a comma.
        assertEquals("127.0.0.1, 127.0.0.1", record.testServer)
        assertEquals(listOf(5, 64, 10), listOf(record.configNumberOfPackets, record.configPacketSize, record.configPacketDelay))
        // All five numbered packets came back from the reflector, in order.
        assertEquals("[1,2,3,4,5]", record.receivedPackets)
        assertEquals(7L, record.taskId)
        assertEquals("user-task", record.taskName)
    }

    @Test
    fun thePhonesLocationChoosesTheNearestEndpointThroughTheLocator() {
        // London and Paris; the phone was last in Paris
        val app = RuntimeEnvironment.getApplication()
        val paris = Location("gps").apply { latitude = 48.8; longitude = 2.3 }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation("gps", paris)
        val endpoints = listOf(ServerEndpoint("localhost", 51.5, -0.12), ServerEndpoint("127.0.0.1", 48.86, 2.35))
        // The default host is a malformed literal, so a completed run shows that the nearest
        // endpoint was used.
        val near = run("[unused", endpoints, locator = AppServiceLocator(app))
        assertEquals("127.0.0.1, 127.0.0.1", near.testServer)
        assertEquals(ProbeStatus.COMPLETED.value, near.testStatus)
    }

    @Test
    fun anInvalidLocationFallsBackToTheDefaultHost() {
        // Latitude 200 is outside -90 to 90, so the location is set aside and the malformed
        // endpoint is never tried; the default host completes.
        val invalid = run("127.0.0.1", listOf(ServerEndpoint("[unused", 48.86, 2.35)), LocationInfo(200.0, 2.3))
        assertEquals(ProbeStatus.COMPLETED.value, invalid.testStatus)
        assertEquals("127.0.0.1, 127.0.0.1", invalid.testServer)
    }

    @Test
    fun unresolvableHostGivesDnsError() {
        // A malformed address literal fails without asking a name server
        val record = run("[nowhere")

        // The status is DNS_ERROR, and testServer holds the name as given, once.
        assertEquals(ProbeStatus.DNS_ERROR.value, record.testStatus)
        assertEquals("[nowhere", record.testServer)
    }

    @Test
    fun noReflectorListeningGivesTheReceiversError() {
        // The socket is bound and closed at once, leaving a port with no listener.
        val closedPort = DatagramSocket().use { it.localPort }
        val record = run("127.0.0.1", port = closedPort)

        assertEquals(ProbeStatus.ERROR.value, record.testStatus)
        // ERROR comes with no packets counted as sent.
        assertEquals(0, record.packetsSent)
    }

    @Test
    fun connectionChangeOverridesTheStatus() {
        val test = newTest(null)
        test.connectionChanged = true

        // createResult is called directly with a COMPLETED result, and the connectionChanged flag
        // takes precedence over it.
        val record = test.createResult(ThroughputTestResult(err = ProbeStatus.COMPLETED.value), "[]")
        assertEquals(ProbeStatus.CONNECTION_CHANGED.value, record.testStatus)
    }
}
