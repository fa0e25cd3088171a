/*
 * Runs one HTTP upload throughput measurement as a job step and reports the result. startTest
 * picks an upload config and maps its test size to a profile's byte counts. On the calling thread
 * it then connects, writes buffers until the size, the deadline, a connection change or a measured
 * continuous rate stops it, and builds a ThroughputResult. It passes that result to its own
 * listener callbacks, which store it and release resultLatch; only then does startTest report it
 * and call finishTest. Timing, sampling and flags are shared through UploadTester's static fields,
 * which are reset before and after each run.
 */
package app.throughput

import android.app.Application
import android.net.TrafficStats
import android.os.SystemClock
import app.job.JobIdFactory
import app.common.StringFormatter
import app.config.selector.ConfigSelector
import repository.ConnectionRepository
import compat.AppContextHolder
import datetime.DateTimeRepository
import detection.ContinuousNetworkDetector
import detection.ServiceStateDetector
import events.EventRecorder
import app.factory.TestFactory
import app.result.ThroughputRecord
import app.speedtest.ThroughputTaskListener
import app.speedtest.ThroughputResult
import app.speedtest.ThroughputTask
import app.upload.MonitorConfig
import app.upload.ProbeStatus
import app.upload.ProgressMonitor
import app.upload.ResultData
import app.upload.SamplingState
import app.upload.TestProfile
import app.upload.TestSize
import app.upload.UploadTester
import app.util.StringUtils
import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownServiceException
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Gets job lifecycle, event log, network detectors and resultReporter from BaseSpeedTest, and acts
 * as the listener of the ThroughputTask it builds. Constructor arguments other than testFactory
 * and dateTimeRepository go straight to the base class; context is also kept for package lookups.
 */
class ThroughputUploadTest(
    context: Application,
    private val testFactory: TestFactory,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory,
    eventRecorder: EventRecorder,
    continuousNetworkDetector: ContinuousNetworkDetector,
    serviceStateDetector: ServiceStateDetector,
    connectionRepository: ConnectionRepository,
) : BaseSpeedTest(
    context,
    jobIdFactory,
    eventRecorder,
    dateTimeRepository,
    continuousNetworkDetector,
    serviceStateDetector,
    connectionRepository
), ThroughputTaskListener {

    /**
     * Returned by getUploadTestName and used as the key for both onResult and onFinished reports.
     */
    private val uploadTestName: String = TestType.THROUGHPUT_UPLOAD.name

    /**
     * Set to an empty ThroughputResult at the top of startTest and replaced only by
     * onTestComplete; reading it before any startTest throws UninitializedPropertyAccessException,
     * which finishTest would do if called first.
     */
    lateinit var throughputUploadTestResult: ThroughputResult
    private val resultLatch = CountDownLatch(1)
    /**
     * Kept as a property because the run needs the Application for AppContextHolder and the
     * package manager lookup.
     */
    private val context = context

    override fun getUploadTestName(): String = uploadTestName

    /**
     * The base-class finish runs first, then a record is built from the stored result and the
     * current event log. Because startTest ends by calling this, a reporter sees onResult and then
     * onFinished with records built from the same result. With no reporter set, nothing is
     * reported.
     */
    override fun finishTest(taskName: String, id: Long) {
        super.finishTest(taskName, id)
        val record = createResult(throughputUploadTestResult, getEvents())
        resultReporter?.onFinished(uploadTestName, record)
    }

    /**
     * Does all network work on the calling thread and returns only after both reports have gone
     * out. The listener calls below are synchronous, so they always run before the latch wait
     * further down.
     */
    override fun startTest(id: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        super.startTest(id, taskName, dataEndpoint, isManualExecution)
        val throughputTestConfig = getJobConfig().testConfig.throughputTestConfig
        // Reset before each run so createResult always has a result, even when the error path
        // below leaves it untouched.
        throughputUploadTestResult = ThroughputResult()

        val test = ThroughputTask(
            throughputTestConfig,
            testFactory.threadTrafficTagger,
            testFactory.locationUpdateRequester
        )

        // Routes every test.listener call below back to this object's onTestStarted,
        // onTestComplete and onTestError.
        test.listener = this
        val config = ConfigSelector.selectConfig(test.config.uploadConfigs.toList())

        // With no selectable upload config nothing is sent. onTestError only counts the latch
        // down, so the reports carry the empty result created above.
        if (config == null) {
            test.listener?.onTestError(
                ThroughputResult(
                    byteCount = 0L,
                    status = ProbeStatus.ERROR.value
                )
            )
        } else {
            // Each branch below reads the URL and both byte counts from the TestProfile of the
            // same name. A size matched by no branch leaves fileSize at 0, so the write loop never
            // runs.
            var largeFile: String?
            var fileSize = 0
            var fileSizeKByte = 0
            when (config.testSize) {
                TestSize.MICRO_TEST -> {
                    largeFile = TestProfile.MICRO_TEST.getDownloadUrl()
                    fileSize = TestProfile.MICRO_TEST.getUploadByteCount()
                    fileSizeKByte = TestProfile.MICRO_TEST.getDownloadByteCount()
                }

                TestSize.SMALL_TEST -> {
                    largeFile = TestProfile.SMALL_TEST.getDownloadUrl()
                    fileSize = TestProfile.SMALL_TEST.getUploadByteCount()
                    fileSizeKByte = TestProfile.SMALL_TEST.getDownloadByteCount()
                }

                TestSize.MEDIUM_TEST -> {
                    largeFile = TestProfile.MEDIUM_TEST.getDownloadUrl()
                    fileSize = TestProfile.MEDIUM_TEST.getUploadByteCount()
                    fileSizeKByte = TestProfile.MEDIUM_TEST.getDownloadByteCount()
                }

                TestSize.MEDIUM_LARGE_TEST -> {
                    largeFile = TestProfile.MEDIUM_LARGE_TEST.getDownloadUrl()
                    fileSize = TestProfile.MEDIUM_LARGE_TEST.getUploadByteCount()
                    fileSizeKByte = TestProfile.MEDIUM_LARGE_TEST.getDownloadByteCount()
                }

                TestSize.THREE_ONE -> {
                    largeFile = TestProfile.THREE_ONE.getDownloadUrl()
                    fileSize = TestProfile.THREE_ONE.getUploadByteCount()
                    fileSizeKByte = TestProfile.THREE_ONE.getDownloadByteCount()
                }

                TestSize.LARGE_TEST -> {
                    largeFile = TestProfile.LARGE_TEST.getDownloadUrl()
                    fileSize = TestProfile.LARGE_TEST.getUploadByteCount()
                    fileSizeKByte = TestProfile.LARGE_TEST.getDownloadByteCount()
                }

                TestSize.HUGE_TEST -> {
                    largeFile = TestProfile.HUGE_TEST.getDownloadUrl()
                    fileSize = TestProfile.HUGE_TEST.getUploadByteCount()
                    fileSizeKByte = TestProfile.HUGE_TEST.getDownloadByteCount()
                }

                TestSize.CONTINUOUS_TEST -> {
                    largeFile = TestProfile.CONTINUOUS_TEST.getDownloadUrl()
                    fileSize = TestProfile.CONTINUOUS_TEST.getUploadByteCount()
                    fileSizeKByte = TestProfile.CONTINUOUS_TEST.getDownloadByteCount()
                }

                TestSize.MASSIVE_TEST2010 -> {
                    largeFile = TestProfile.MASSIVE_TEST2010.getDownloadUrl()
                    fileSize = TestProfile.MASSIVE_TEST2010.getUploadByteCount()
                    fileSizeKByte = TestProfile.MASSIVE_TEST2010.getDownloadByteCount()
                }

                TestSize.MASSIVE_TEST3015 -> {
                    largeFile = TestProfile.MASSIVE_TEST3015.getDownloadUrl()
                    fileSize = TestProfile.MASSIVE_TEST3015.getUploadByteCount()
                    fileSizeKByte = TestProfile.MASSIVE_TEST3015.getDownloadByteCount()
                }

                TestSize.MASSIVE_TEST5025 -> {
                    largeFile = TestProfile.MASSIVE_TEST5025.getDownloadUrl()
                    fileSize = TestProfile.MASSIVE_TEST5025.getUploadByteCount()
                    fileSizeKByte = TestProfile.MASSIVE_TEST5025.getDownloadByteCount()
                }

                TestSize.MASSIVE_TEST205 -> {
                    largeFile = TestProfile.MASSIVE_TEST205.getDownloadUrl()
                    fileSize = TestProfile.MASSIVE_TEST205.getUploadByteCount()
                    fileSizeKByte = TestProfile.MASSIVE_TEST205.getDownloadByteCount()
                }

                TestSize.MASSIVE_TEST305 -> {
                    largeFile = TestProfile.MASSIVE_TEST305.getDownloadUrl()
                    fileSize = TestProfile.MASSIVE_TEST305.getUploadByteCount()
                    fileSizeKByte = TestProfile.MASSIVE_TEST305.getDownloadByteCount()
                }

                TestSize.MASSIVE_TEST505 -> {
                    largeFile = TestProfile.MASSIVE_TEST505.getDownloadUrl()
                    fileSize = TestProfile.MASSIVE_TEST505.getUploadByteCount()
                    fileSizeKByte = TestProfile.MASSIVE_TEST505.getDownloadByteCount()
                }

                TestSize.MASSIVE_TEST3010 -> {
                    largeFile = TestProfile.MASSIVE_TEST3010.getDownloadUrl()
                    fileSize = TestProfile.MASSIVE_TEST3010.getUploadByteCount()
                    fileSizeKByte = TestProfile.MASSIVE_TEST3010.getDownloadByteCount()
                }

                TestSize.MASSIVE_TEST5010 -> {
                    largeFile = TestProfile.MASSIVE_TEST5010.getDownloadUrl()
                    fileSize = TestProfile.MASSIVE_TEST5010.getUploadByteCount()
                    fileSizeKByte = TestProfile.MASSIVE_TEST5010.getDownloadByteCount()
                }

                TestSize.NR_NSA_TEST_10_1 -> {
                    largeFile = TestProfile.NR_NSA_TEST_10_1.getDownloadUrl()
                    fileSize = TestProfile.NR_NSA_TEST_10_1.getUploadByteCount()
                    fileSizeKByte = TestProfile.NR_NSA_TEST_10_1.getDownloadByteCount()
                }

                TestSize.NR_NSA_TEST_20_1 -> {
                    largeFile = TestProfile.NR_NSA_TEST_20_1.getDownloadUrl()
                    fileSize = TestProfile.NR_NSA_TEST_20_1.getUploadByteCount()
                    fileSizeKByte = TestProfile.NR_NSA_TEST_20_1.getDownloadByteCount()
                }

                TestSize.NR_NSA_TEST_30_1 -> {
                    largeFile = TestProfile.NR_NSA_TEST_30_1.getDownloadUrl()
                    fileSize = TestProfile.NR_NSA_TEST_30_1.getUploadByteCount()
                    fileSizeKByte = TestProfile.NR_NSA_TEST_30_1.getDownloadByteCount()
                }

                TestSize.NR_NSA_TEST_50_1 -> {
                    largeFile = TestProfile.NR_NSA_TEST_50_1.getDownloadUrl()
                    fileSize = TestProfile.NR_NSA_TEST_50_1.getUploadByteCount()
                    fileSizeKByte = TestProfile.NR_NSA_TEST_50_1.getDownloadByteCount()
                }

                TestSize.CONTINUOUS_TEST_100_50 -> {
                    largeFile = TestProfile.CONTINUOUS_TEST_100_50.getDownloadUrl()
                    fileSize = TestProfile.CONTINUOUS_TEST_100_50.getUploadByteCount()
                    fileSizeKByte = TestProfile.CONTINUOUS_TEST_100_50.getDownloadByteCount()
                }

                TestSize.CONTINUOUS_TEST_1000_50 -> {
                    largeFile = TestProfile.CONTINUOUS_TEST_1000_50.getDownloadUrl()
                    fileSize = TestProfile.CONTINUOUS_TEST_1000_50.getUploadByteCount()
                    fileSizeKByte = TestProfile.CONTINUOUS_TEST_1000_50.getDownloadByteCount()
                }

                TestSize.TWO_TWO -> {
                    largeFile = TestProfile.TWO_TWO.getDownloadUrl()
                    fileSize = TestProfile.TWO_TWO.getUploadByteCount()
                    fileSizeKByte = TestProfile.TWO_TWO.getDownloadByteCount()
                }

                TestSize.FIVE_TWO -> {
                    largeFile = TestProfile.FIVE_TWO.getDownloadUrl()
                    fileSize = TestProfile.FIVE_TWO.getUploadByteCount()
                    fileSizeKByte = TestProfile.FIVE_TWO.getDownloadByteCount()
                }

                TestSize.TEN_TWO -> {
                    largeFile = TestProfile.TEN_TWO.getDownloadUrl()
                    fileSize = TestProfile.TEN_TWO.getUploadByteCount()
                    fileSizeKByte = TestProfile.TEN_TWO.getDownloadByteCount()
                }

                TestSize.FIVE_FIVE -> {
                    largeFile = TestProfile.FIVE_FIVE.getDownloadUrl()
                    fileSize = TestProfile.FIVE_FIVE.getUploadByteCount()
                    fileSizeKByte = TestProfile.FIVE_FIVE.getDownloadByteCount()
                }

                TestSize.TEN_TEN -> {
                    largeFile = TestProfile.TEN_TEN.getDownloadUrl()
                    fileSize = TestProfile.TEN_TEN.getUploadByteCount()
                    fileSizeKByte = TestProfile.TEN_TEN.getDownloadByteCount()
                }

                else -> {}
            }
            // Widened for the result types; fileSize itself stays Int for the buffer and loop
            // arithmetic.
            val uploadByteCount = fileSize.toLong()
            // onTestStarted is empty in this class, so this call has no effect here.
            test.listener?.onTestStarted(
                ThroughputResult(
                    byteCount = uploadByteCount,
                    status = ProbeStatus.ERROR.value
                )
            )
            // Set before any UploadTester or ProgressMonitor work in this run.
            AppContextHolder.context = context
            // The uid selects the per-app traffic counters; if the lookup throws, uid 0 is used
            // instead.
            val uid = try {
                context.packageManager.getApplicationInfo(context.packageName, 0).uid
            } catch (e: Exception) {
                0
            }
            // 1: per-app traffic counters, 2: device-wide counters only, 3: no traffic counters
            val trafficStatsMode = if (TrafficStats.getUidRxBytes(uid) == -1L) {
                // TrafficStats returns -1 for counters it cannot supply. For example, a per-uid
                // read of -1 with a readable device total gives mode 2.
                if (TrafficStats.getTotalRxBytes() == -1L) 3 else 2
            } else {
                1
            }
            // The status starts as ERROR, so any path that ends without setting one reports ERROR.
            val speedTestResult = ResultData(ProbeStatus.ERROR.value, fileSizeKByte, uploadByteCount)
            speedTestResult.samplingInterval = config.samplingInterval
            val trafficTagger = test.trafficTagger
            val locationUpdateRequester = test.locationUpdateRequester
            // These values stay only if the run stops before the URL host and the DNS lookup
            // replace them.
            speedTestResult.host = "-32768"
            speedTestResult.ipAddress = "-32768"
            // Status reported for an IOException, advanced as each stage begins
            var errorStatus = ProbeStatus.INCORRECT_URL
            // Clears timing and flags left from an earlier run. endNanos at 0 matters for the
            // endNanos < writeStartNanos check after the response.
            UploadTester.startNanos = 0L
            UploadTester.endNanos = 0L
            UploadTester.responseReceived.set(false)
            UploadTester.reset()
            UploadTester.samplingInterval = speedTestResult.samplingInterval
            // A sampling interval of 0 or less turns sampling off for this run.
            UploadTester.samplingEnabled = UploadTester.samplingInterval > 0L
            // Fills the URL template with a random server index in [0, serverCount). serverCount
            // must be positive or nextInt throws IllegalArgumentException; this line is outside
            // the try, so that exception propagates out of startTest.
            val uploadUrl = StringFormatter.format(config.url, UploadTester.random.nextInt(config.serverCount))
            // In these three sizes a ProgressMonitor measures the rate, and the response is never
            // read.
            val isContinuous = config.testSize == TestSize.CONTINUOUS_TEST ||
                config.testSize == TestSize.CONTINUOUS_TEST_100_50 ||
                config.testSize == TestSize.CONTINUOUS_TEST_1000_50
            // The same thread is tagged here and untagged in the finally, so its traffic is
            // attributed for the whole run.
            val thread = Thread.currentThread()
            // Nullable so the finally can close whatever was opened before a failure. A
            // responseCode of 0 means no response was read.
            var connection: HttpURLConnection? = null
            var stream: DataOutputStream? = null
            var monitor: ProgressMonitor? = null
            var responseCode = 0
            try {
                // A stage can end the run with return@upload, which keeps the status it set and
                // still goes through the finally.
                run upload@{
                    trafficTagger.tagThread(thread)
                    if (UploadTester.samplingEnabled) {
                        UploadTester.samples = ArrayList()
                        UploadTester.startSampling(UploadTester.sampler, locationUpdateRequester)
                    }
                    val url = URL(uploadUrl)
                    // errorStatus is moved forward before each risky call, so an IOException is
                    // reported with the stage it came from. For example, a failure inside
                    // connect() reports REMOTE_CONNECTION_FAILURE.
                    errorStatus = ProbeStatus.CONNECTION_CONFIG_ERROR
                    val urlConnection = url.openConnection()
                    errorStatus = ProbeStatus.PROTOCOL_NOT_SUPPORTED
                    val httpConnection =
                        UploadTester.configureConnection(urlConnection, fileSize, config.requestMethod)
                    connection = httpConnection
                    // The write loop takes one buffer per chunk, so this array must hold at least
                    // fileSize / chunkSize entries, rounded up.
                    val buffers = UploadTester.createBuffers(fileSize)
                    speedTestResult.host = url.host
                    // Both timings are measured from lookupStart, so connectionTime includes the
                    // DNS time. For example, a DNS answer after 40 ms and a connect finishing 120
                    // ms after lookupStart give dnsLookupTime 40 and connectionTime 120.
                    val lookupStart = SystemClock.elapsedRealtime()
                    errorStatus = ProbeStatus.DNS_ERROR
                    // An UnknownHostException is an IOException, so a failed lookup is reported as
                    // DNS_ERROR.
                    speedTestResult.ipAddress = InetAddress.getByName(speedTestResult.host).hostAddress
                    speedTestResult.dnsLookupTime = (SystemClock.elapsedRealtime() - lookupStart).toInt()
                    errorStatus = ProbeStatus.REMOTE_CONNECTION_FAILURE
                    httpConnection.connect()
                    speedTestResult.connectionTime = (SystemClock.elapsedRealtime() - lookupStart).toInt()
                    errorStatus = ProbeStatus.PREPARING_OUTPUT_ERROR
                    // Opening the output stream sends the request. A failure here reports
                    // PREPARING_OUTPUT_ERROR.
                    val output = DataOutputStream(httpConnection.outputStream)
                    stream = output
                    // The deadline counts from here, so it covers writing and the later byte-count
                    // wait, not DNS or connect time.
                    val deadline = SystemClock.elapsedRealtime() + config.testDuration
                    // Must be 0 before writing because the loop condition reads it. In the
                    // non-continuous path nothing here changes it, so the loop runs on size alone.
                    UploadTester.continuousRate = 0.0
                    // Stays 0 in continuous mode, where the monitor keeps its own starting count.
                    var startByteCount = 0L
                    if (isContinuous) {
                        val monitorConfig = MonitorConfig()
                        monitorConfig.samplingState = SamplingState()
                        val progressMonitor = ProgressMonitor(
                            false,
                            uid,
                            trafficStatsMode,
                            monitorConfig.progressListener,
                            locationUpdateRequester
                        )
                        monitor = progressMonitor
                        val handler = progressMonitor.handler
                        // Without a handler the monitor is never started, so nothing here sets
                        // continuousRate.
                        if (handler != null) {
                            progressMonitor.running = true
                            progressMonitor.startByteCount =
                                UploadTester.readByteCount(false, trafficStatsMode, uid)
                            progressMonitor.startTime = SystemClock.elapsedRealtime()
                            // The first sample is taken 50 ms after the starting byte count and
                            // time are recorded.
                            handler.postDelayed(progressMonitor.sampleRunnable, 50L)
                        }
                    } else {
                        startByteCount = UploadTester.readByteCount(false, trafficStatsMode, uid)
                        // -32768 means the byte counters could not be read
                        if (startByteCount == -32768L) {
                            speedTestResult.status = ProbeStatus.ERROR_RETRIEVING_BYTECOUNT.value
                            return@upload
                        }
                    }
                    errorStatus = ProbeStatus.WRITE_EXCEPTION
                    // Start of the transfer in elapsedRealtime nanoseconds. It is passed to
                    // processResponse and compared with endNanos after the response.
                    UploadTester.writeStartNanos = SystemClock.elapsedRealtimeNanos()
                    var bufferIndex = 0
                    var remainingBytes = fileSize
                    // A continuous test stops writing as soon as the monitor has measured a rate
                    while (UploadTester.continuousRate == 0.0 && remainingBytes > 0) {
                        // Each pass writes one whole chunk, so the total sent is fileSize rounded
                        // up to a multiple of chunkSize. For example, a fileSize of 10 with chunks
                        // of 4 writes 12 bytes in three passes.
                        val chunkSize = UploadTester.chunkSize
                        output.write(buffers[bufferIndex], 0, chunkSize)
                        bufferIndex++
                        remainingBytes -= chunkSize
                        UploadTester.bytesWritten += chunkSize
                        val now = SystemClock.elapsedRealtime()
                        // The connection-change and deadline checks run only after a chunk has
                        // been written, so a write that blocks delays both.
                        if (UploadTester.connectionChanged.get()) {
                            speedTestResult.status = ProbeStatus.CONNECTION_CHANGED.value
                            return@upload
                        }
                        if (now >= deadline) {
                            speedTestResult.status = ProbeStatus.TIMEOUT.value
                            return@upload
                        }
                    }
                    // ByteCountTask runs on its own thread while this thread waits for the
                    // response. Its future is read only in the non-continuous path.
                    val executor = Executors.newSingleThreadExecutor()
                    val future = executor.submit(
                        UploadTester.ByteCountTask(deadline, fileSize, trafficStatsMode, uid, startByteCount)
                    )
                    // The byte count still runs to its end; the thread then goes.
                    executor.shutdown()
                    // The continuous result comes only from the monitor's rate, and any rate above
                    // 0 counts as completed.
                    if (isContinuous) {
                        val rate = UploadTester.continuousRate
                        if (rate > 0.0) {
                            speedTestResult.throughput = rate
                            speedTestResult.status = ProbeStatus.COMPLETED.value
                        } else {
                            speedTestResult.status = ProbeStatus.CONTINUOUS_RATE_NOT_FOUND.value
                        }
                        return@upload
                    }
                    errorStatus = ProbeStatus.UPLOAD_RESPONSE_ERROR
                    // Blocks until the server answers. The flag set next tells code that shares
                    // UploadTester that the response has arrived.
                    responseCode = httpConnection.responseCode
                    UploadTester.responseReceived.set(true)
                    // If endNanos was not yet moved past the write start when the server answered,
                    // ByteCountTask gets 100 ms to record the transfer end. Only a transfer end it
                    // did not record ends the run with its status; otherwise the response is read.
                    if (UploadTester.endNanos < UploadTester.writeStartNanos) {
                        // If get times out or the task failed, the exception matches no branch of
                        // the when below, so the status stays at its initial ERROR.
                        speedTestResult.status = future.get(100L, TimeUnit.MILLISECONDS).value
                        if (speedTestResult.status != ProbeStatus.COMPLETED.value) return@upload
                    }
                    // getHeaderField returns null for an absent header, and the value is stored as
                    // returned.
                    speedTestResult.cdnPop = urlConnection.getHeaderField("X-Amz-Cf-Pop")
                    speedTestResult.addSamples(UploadTester.samples)
                    // URLConnection.date is 0 when the response has no Date header.
                    speedTestResult.serverDate = urlConnection.date
                    val requestIds = arrayOf(
                        urlConnection.getHeaderField("x-amz-request-id"),
                        urlConnection.getHeaderField("x-amz-id-2"),
                        urlConnection.getHeaderField("x-amz-cf-id")
                    )
                    speedTestResult.requestIds = StringUtils.join(requestIds)
                    // Fills in the rest of the result from the response code, write start time,
                    // starting byte count and size.
                    UploadTester.processResponse(
                        speedTestResult,
                        responseCode,
                        UploadTester.writeStartNanos,
                        startByteCount,
                        fileSize,
                        httpConnection
                    )
                }
            } catch (e: Exception) {
                // SocketTimeoutException and UnknownServiceException are subclasses of
                // IOException, so their branches must come before the IOException branch. A
                // malformed URL throws MalformedURLException while errorStatus is still
                // INCORRECT_URL and is reported as such. Exceptions matching no branch leave the
                // status unchanged.
                when (e) {
                    is NoSuchAlgorithmException -> speedTestResult.status = ProbeStatus.TLS_NOT_AVAILABLE.value
                    is KeyManagementException -> speedTestResult.status = ProbeStatus.SSL_INIT_FAILURE.value
                    is UnknownServiceException -> speedTestResult.status = ProbeStatus.OUTPUT_NOT_SUPPORTED.value
                    is SocketTimeoutException ->
                        speedTestResult.status = ProbeStatus.TIMEOUT_CONNECTING_TO_REMOTE.value
                    is IOException -> speedTestResult.status = errorStatus.value
                }
            } catch (e: OutOfMemoryError) {
                // Reached, for example, when buffers for a large size cannot be allocated.
                speedTestResult.status = ProbeStatus.OUT_OF_MEMORY_ERROR.value
            } finally {
                // Also runs after every return@upload, so monitors, sampling and shared state are
                // cleaned up on every exit from the block.
                if (isContinuous) {
                    monitor?.stop()
                }
                if (UploadTester.samplingEnabled) {
                    UploadTester.stopSampling(UploadTester.sampler)
                }
                // A second reset so this run's static state is not seen by the next one.
                UploadTester.reset()
                // After a timeout or a connection change the connection is dropped with
                // disconnect. Otherwise the output stream is closed, and for a response code other
                // than 200 and 0 the error stream is closed too.
                if (speedTestResult.status != ProbeStatus.TIMEOUT.value &&
                    speedTestResult.status != ProbeStatus.CONNECTION_CHANGED.value
                ) {
                    StringUtils.closeQuietly(stream)
                    val httpConnection = connection
                    if (httpConnection != null && responseCode != 200 && responseCode != 0) {
                        StringUtils.closeQuietly(httpConnection.errorStream)
                    }
                } else {
                    connection?.disconnect()
                }
                // Untagged last, so traffic from closing the connection is still attributed to
                // this thread.
                trafficTagger.untagThread(thread)
            }

            // Positional arguments. The server address is the host and IP joined into one string.
            val result = ThroughputResult(
                speedTestResult.throughput,
                speedTestResult.transferTime,
                StringUtils.join(arrayOf(speedTestResult.host, speedTestResult.ipAddress)),
                speedTestResult.serverDate,
                speedTestResult.byteCount,
                speedTestResult.status,
                speedTestResult.dnsLookupTime,
                speedTestResult.connectionTime,
                speedTestResult.requestIds,
                speedTestResult.cdnPop,
                speedTestResult.speedSamples,
                speedTestResult.timeSamples
            )
            // Stores the result and counts the latch down, so the wait below returns.
            test.listener?.onTestComplete(result)
        }
        // Blocks until onTestComplete or onTestError counts the latch down. Both are called
        // earlier on this same thread, so the wait normally returns at once. The latch is created
        // once with a count of 1, so on any later startTest of this instance it no longer blocks.
        resultLatch.await()
        // Reported once here, then finishTest reports the same result again through onFinished.
        resultReporter?.onResult(
            uploadTestName,
            createResult(
                throughputUploadTestResult,
                getEvents()
            )
        )

        finishTest(taskName, id)
    }

    /**
     * Sample lists are formatted to strings, and a null list stays null. The ids, task name,
     * endpoint and timestamp come from the base class and dateTimeRepository. When the base-class
     * connectionChanged flag is set, the status becomes CONNECTION_CHANGED whatever the result
     * held.
     */
    fun createResult(
        result: ThroughputResult,
        events: String
    ): ThroughputRecord {
        val speedSamples = result.speedSamples?.let {
            StringUtils.formatList(
                it
            )
        }
        val timeSamples = result.timeSamples?.let {
            StringUtils.formatList(
                it
            )
        }
        return ThroughputRecord(
            getResultId(),
            taskId,
            getTaskName(),
            dateTimeRepository.now,
            dataEndpoint,
            uploadTestName,
            result.throughput,
            result.transferTime,
            result.serverAddress,
            result.serverDate,
            result.byteCount,
            if (connectionChanged) ProbeStatus.CONNECTION_CHANGED.value else result.status,
            result.dnsLookupTime,
            result.connectionTime,
            result.requestIds,
            result.cdnPop,
            speedSamples,
            timeSamples,
            events
        )
    }

    /**
     * No-op; the started notification changes no state here.
     */
    override fun onTestStarted(result: ThroughputResult) {
    }

    /**
     * Called synchronously from startTest before the latch wait, so the stored result is in place
     * before either report is built.
     */
    override fun onTestComplete(result: ThroughputResult) {
        throughputUploadTestResult = result
        resultLatch.countDown()
    }

    /**
     * The argument is ignored, so the stored result stays the empty one created in startTest.
     */
    override fun onTestError(result: ThroughputResult?) {
        resultLatch.countDown()
    }

    /**
     * Only delegates to the base class.
     */
    override fun onStart(taskName: String, id: Long) {
        super.onStart(taskName, id)
    }
}
