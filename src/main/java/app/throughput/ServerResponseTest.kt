/*
 * Runs a UDP server-response probe and saves its outcome as a throughput result record. runTest
 * picks the endpoint nearest the last known device location, or the configured default host, and
 * times the DNS lookup. It then starts the probe's receiver and a ProbeTask sender, and polls the
 * shared receiveStatus array until the probe finishes, the deadline passes or an error shows up.
 * The final status and helper fields go into a ThroughputTestResult, which is handed to the
 * listener. Because the listener is this object, onTestComplete stores that result and releases
 * resultLatch before runTest writes the progress and completion records.
 */
package app.throughput

import android.app.Application
import android.content.Context
import android.location.Location
import android.os.SystemClock
import compat.AppContextHolder
import app.job.JobIdFactory
import common.LocationValidator
import config.ServerEndpoint
import datetime.DateTimeRepository
import detection.ContinuousNetworkDetector
import detection.ServiceStateDetector
import events.EventRecorder
import app.factory.TestFactory
import repository.ConnectionRepository
import repository.LocationRepository
import results.ThroughputResultRecord
import throughputtest.ThroughputListener
import throughputtest.ThroughputTestResult
import udpprobe.ProbeStatus
import udpprobe.ServerResponseHelper
import udpprobe.UdpResponseProbe
import udpprobe.UdpResponseProbe.ProbeTask
import app.util.StringUtils
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.net.UnknownHostException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future

/**
 * Serves as its own ThroughputListener, so the result built in runTest comes back to it through
 * onTestComplete.
 */
class ServerResponseTest(context: Application, private val testFactory: TestFactory, private val dateTimeRepository: DateTimeRepository, jobIdFactory: JobIdFactory, eventRecorder: EventRecorder, continuousNetworkDetector: ContinuousNetworkDetector, serviceStateDetector: ServiceStateDetector, private val locationRepository: LocationRepository, connectionRepository: ConnectionRepository) :
    BaseSpeedTest(context, jobIdFactory, eventRecorder, dateTimeRepository, continuousNetworkDetector, serviceStateDetector, connectionRepository), ThroughputListener {

    private val appContext: Context = context

    private val testName = TestType.THROUGHPUT_SERVER_RESPONSE.name
    /**
     * Set to an empty result at the start of runTest and then replaced in onTestComplete;
     * createResult reads it only after resultLatch has been released.
     */
    private lateinit var throughputServerResponseTestResult : ThroughputTestResult

    /**
     * Single-use latch with count 1; once it is counted down, any later await on this instance
     * returns at once.
     */
    private val resultLatch = CountDownLatch(1)


    override val type: String
        get() = testName

    public override fun runTest(triggerType: Long, taskName: String, dataEndpoint: String, shouldAutoUpdate: Boolean) {
        super.runTest(triggerType, taskName, dataEndpoint, shouldAutoUpdate)
        val configHandler = getTaskConfig()
        val serverResponseTestConfig = configHandler.testConfig.serverResponseTestConfig
        throughputServerResponseTestResult = ThroughputTestResult()
        // The runner supplies the config, location repository, traffic tagger and thread factory
        // used below; setting its listener to this routes onTestStarted and onTestComplete back
        // here.
        val testRunner = testFactory.createSpeedTestRunner(serverResponseTestConfig, locationRepository)
        testRunner.listener = this
        AppContextHolder.context = appContext
        val result = ThroughputTestResult()
        testRunner.listener?.onTestStarted(result)

        //check for closest server to last location
        val coordinates = testRunner.locationRepository.getLastKnownLocation()

        val configc = testRunner.config
        val serverEndpoints = configc.endpoints
        var closestServer:ServerEndpoint? = null
        // With no endpoints, no last location or an invalid location, closestServer stays null and
        // the default host is used further down.
        if (serverEndpoints == null || serverEndpoints.isEmpty()) { closestServer = null } else {
            try {
                if(coordinates == null) {
                    closestServer = null
                }else {
                    val lastLocation = Location("LastDevLoc")
                    lastLocation.latitude = coordinates.latitude
                    lastLocation.longitude = coordinates.longitude

                    // -32768.0 marks a missing coordinate
                    if (lastLocation.latitude == -32768.0 || lastLocation.longitude == -32768.0 || !LocationValidator.isValid(lastLocation)) {
                        closestServer = null
                    } else {
                        var minDistance = Double.MAX_VALUE
                        // Keeps the endpoint with the smallest distance in meters. With servers at
                        // 5000 m and 12000 m, the first one wins; on a tie, the strict comparison
                        // keeps the earlier endpoint.
                        for (e in serverEndpoints) {
                            // Endpoints with the missing-coordinate marker or an invalid position
                            // are skipped rather than ending the search.
                            if (e.latitude == -32768.0 || e.longitude == -32768.0) {
                                continue
                            }
                            val serverLocation = Location("Server Loc")
                            serverLocation.latitude = e.latitude
                            serverLocation.longitude = e.longitude
                            if (!LocationValidator.isValid(serverLocation)) {
                                continue
                            }
                            val distance = serverLocation.distanceTo(lastLocation).toDouble()
                            if (distance < minDistance) {
                                minDistance = distance
                                closestServer = e
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // keeps the closest server found before the failure
            }
        }

        // A host name is passed on, not an address; it is resolved inside the try so that a lookup
        // failure maps to DNS_ERROR.
        var endPoint = if (closestServer != null) closestServer.host else configc.defaultHost
        val probe  = UdpResponseProbe()
        val trafficTagger = testRunner.trafficStatTagger
        val threadFactory = testRunner.threadFactory
        val serverResponseHelper: ServerResponseHelper
        // Holding the probe's monitor is required for the wait call in the polling loop; without
        // it, wait throws IllegalMonitorStateException.
        synchronized(probe){
            serverResponseHelper = ServerResponseHelper(
                testUuid = serverResponseTestConfig.packetCount,
                executionId = serverResponseTestConfig.packetSize,
                executeServerUDPRESP = serverResponseTestConfig.packetInterval,
                endpoint = endPoint,
                errCode = ProbeStatus.ERROR.value
            )
            probe.finished = false
            val multiThreadCallback = probe.ResponseCallback()
            // A new one-element array whose first slot the loop below polls for the receiver's
            // progress or error code.
            probe.receiveStatus = LongArray(1)
            val currThread = Thread.currentThread()
            var threadResult: Future<*>? = null
            var multiThread: ProbeTask? = null
            try {
                // Tags the current thread with the traffic tagger so its socket traffic is
                // attributed; the finally block untags it again.
                trafficTagger.tagThread(currThread)

                probe.socket = DatagramSocket().apply {
                    soTimeout = 2000 // Set soTimeout to 2000 milliseconds
                }

                // The DNS time is the elapsedRealtime difference around getByName, in
                // milliseconds, and is later stored as an Int.
                var dns_time = SystemClock.elapsedRealtime()
                val ipAddress = InetAddress.getByName(endPoint)
                dns_time = SystemClock.elapsedRealtime() - dns_time

                serverResponseHelper.dnsLookupTime = dns_time.toInt()
                serverResponseHelper.resolvedAddress = ipAddress.hostAddress
                probe.startReceiver(userId = serverResponseTestConfig.packetCount,
                    txpkts = serverResponseTestConfig.testDuration, pktsize = serverResponseTestConfig.packetSize,
                    threadFactory = threadFactory)
                // The deadline is in elapsedRealtime milliseconds, so testDuration is treated as
                // milliseconds here.
                val timeout = SystemClock.elapsedRealtime() + serverResponseTestConfig.testDuration
                multiThread = ProbeTask(probe.socket!!,
                    ipAddress,
                    serverResponseTestConfig.packetCount,
                    serverResponseTestConfig.packetSize,
                    serverResponseTestConfig.packetInterval,
                    multiThreadCallback,
                    threadFactory)
                // The returned Future is kept so the finally block can cancel the sender.
                threadResult = multiThread.start()

                // receiveStatus: 0 = nothing received yet, negative = error, positive = data received
                while (!probe.finished) {
                    // The loop checks every 20 ms through wait on the probe, which releases the
                    // monitor between checks so a notify on the probe can wake it early.
                    val resultReceived = probe.receiveStatus[0] != 0L
                    val errorOccurred = probe.receiveStatus[0] < 0
                    // Status mapping: -1 gives ERROR and any other negative value gives
                    // SEND_PACKET_ERROR. Hitting the deadline with nothing received gives ERROR,
                    // and hitting it with some data gives TIMEOUT. For example, receiveStatus[0] =
                    // -3 yields SEND_PACKET_ERROR.
                    if (SystemClock.elapsedRealtime() >= timeout || errorOccurred) {
                        if (errorOccurred) {
                            var errorCode = if (probe.receiveStatus[0] == -1L) {
                                ProbeStatus.ERROR.value
                            } else {
                                ProbeStatus.SEND_PACKET_ERROR.value
                            }
                            serverResponseHelper.status = errorCode
                        } else if (!resultReceived) {
                            serverResponseHelper.status = ProbeStatus.ERROR.value
                        } else {
                            serverResponseHelper.status = ProbeStatus.TIMEOUT.value
                        }
                        break
                    }
                    (probe as java.lang.Object).wait(20)
                }

                // finished is false here only when the loop broke early, and in that case the
                // status was already set above.
                if (probe.finished) {

                    // Falls back to ERROR when the probe results hold no value under this key.
                    var errorCode =
                        probe.results.getInt("srtest_5", ProbeStatus.ERROR.value)
                    val inSeqControl = probe.results.getLongArray("srtest_2")
                    // With no sequence data, or a first element of 0, the probe's own code is
                    // reported and no statistics are computed.
                    if (inSeqControl == null || inSeqControl[0] == 0L) {
                        serverResponseHelper.status = errorCode
                    } else {
                        val inTsControl = probe.results.getIntArray("srtest_3")
                        // processResults runs before calculateStatistics, and both fill in the
                        // helper; isSuccessful afterwards picks COMPLETED or ERROR.
                        serverResponseHelper.processResults(probe.receiveStatus, inSeqControl, inTsControl)
                        UdpResponseProbe.calculateStatistics(serverResponseTestConfig,inSeqControl, probe.receiveStatus, inTsControl, serverResponseHelper)
                        if (serverResponseHelper.isSuccessful) {
                            errorCode = ProbeStatus.COMPLETED.value
                            serverResponseHelper.status = errorCode
                        } else {
                            errorCode = ProbeStatus.ERROR.value
                            serverResponseHelper.status = errorCode
                        }
                    }
                }
            } catch (e: UnknownHostException) {
                // Thrown by getByName when the endpoint cannot be resolved.
                serverResponseHelper.status = ProbeStatus.DNS_ERROR.value

            } catch (e: SocketException) {
                // Covers failures creating or configuring the DatagramSocket and other socket
                // errors; it comes before the generic Exception catch so this specific status is
                // kept.
                serverResponseHelper.status = ProbeStatus.SOCKET_OPEN_FAILURE.value
            } catch (e: Exception) {
                // the status keeps its current value

            } finally {

                // Runs on every path. It stops the probe, closes the socket if it is still open,
                // cancels the sender future without interrupting it, shuts down the sender's
                // executor and untags the thread.
                probe.stop()
                if (probe.socket != null && !probe.socket!!.isClosed) {
                    probe.socket?.close()
                }
                threadResult?.cancel(false)
                multiThread?.executor?.shutdown()
                trafficTagger.untagThread(currThread)
            }
        }
        // Built whatever the probe outcome, so a failed probe still yields a result with its
        // status in err; testState joins the endpoint and the resolved address.
        val srTestResult:ThroughputTestResult = ThroughputTestResult(
            serverPath = serverResponseHelper.serverPath,
            egressPath = serverResponseHelper.egressPath,
            direction = serverResponseHelper.direction,
            host = serverResponseHelper.host,
            ip = serverResponseHelper.ip,
            RCPort = serverResponseHelper.rcPort,
            uplinkSpeed = serverResponseHelper.uplinkSpeed,
            downlinkSpeed = serverResponseHelper.downlinkSpeed,
            transferredBytes = serverResponseHelper.transferredBytes,
            receivedBytes = serverResponseHelper.receivedBytes,
            lostBytes = serverResponseHelper.lostBytes,
            testState = StringUtils.join(arrayOf(serverResponseHelper.endpoint, serverResponseHelper.resolvedAddress)),
            packetSize = serverResponseHelper.packetSize,
            duration = serverResponseHelper.duration,
            bandwidthBps = serverResponseHelper.bandwidthBps,
            err = serverResponseHelper.status,
            dnsDelay = serverResponseHelper.dnsLookupTime,
            uplinkOwDelay = serverResponseHelper.uplinkOwDelay,
            downlinkOwDelay = serverResponseHelper.downlinkOwDelay,
            msgType = serverResponseHelper.msgType
        )
        // Because the listener is this, the call stores srTestResult and counts down the latch on
        // the current thread.
        testRunner.listener?.onTestComplete(srTestResult)

        // Normally returns at once, because onTestComplete has already run on this thread.
        resultLatch.await()
        // Progress is recorded before super.onFinish and completion after it; each call builds a
        // new record, so their dateTime values can differ.
        database?.onTaskProgress(testName,
            createResult(this@ServerResponseTest.throughputServerResponseTestResult, getEvents()))
        super.onFinish(taskName, triggerType)

        database?.onTaskComplete(testName,
            createResult(this@ServerResponseTest.throughputServerResponseTestResult, getEvents()))
    }


    /**
     * Copies the result into a record with the job, execution and agent data from the base class,
     * stamped with the current wall-clock time. err is replaced by CONNECTION_CHANGED whenever
     * connectionChanged is set, whatever the probe reported.
     */
    fun createResult(result: ThroughputTestResult, events: String): ThroughputResultRecord {

        return ThroughputResultRecord(
            jobGroupId = getJobGroupId(),
            measurementAgent = measurementAgent,
            executionId = getExecutionId(),
            dateTime = System.currentTimeMillis(),
            nonMeasurementPeriod = nonMeasurementPeriod,
            testName = testName,
            serverPath = result.serverPath,
            egressPath = result.egressPath,
            direction = result.direction,
            host = result.host,
            ip = result.ip,
            RCPort = result.RCPort,
            uplinkSpeed = result.uplinkSpeed,
            downlinkSpeed = result.downlinkSpeed,
            transferredBytes = result.transferredBytes,
            receivedBytes = result.receivedBytes,
            lostBytes = result.lostBytes,
            testState = result.testState,
            packetSize = result.packetSize,
            duration = result.duration,
            bandwidthBps = result.bandwidthBps,
            err = if(connectionChanged) ProbeStatus.CONNECTION_CHANGED.value else result.err,
            dnsDelay = result.dnsDelay,
            uplinkOwDelay = result.uplinkOwDelay,
            downlinkOwDelay = result.downlinkOwDelay,
            msgType = result.msgType,
            events = events
        )
    }

    override fun onTaskFinished(taskName: String, triggerType: Long) {
        super.onTaskFinished(taskName, triggerType)
    }

    /**
     * Does nothing; runTest calls it right after setting up the runner.
     */
    override fun onTestStarted(result: ThroughputTestResult) {
    }

    /**
     * Stores the result that runTest reads and releases resultLatch so the await there can go on.
     */
    override fun onTestComplete(result: ThroughputTestResult) {
        throughputServerResponseTestResult = result
        resultLatch.countDown()
    }


}
