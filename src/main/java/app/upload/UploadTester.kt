/*
 * Measures one upload at a time. All of its state lives in this object so that the writing thread,
 * ByteCountTask, the Sampler and a progress monitor can share it. configureConnection makes a
 * fixed-length request and createBuffers makes its random body. ByteCountTask polls readByteCount
 * until the counter has risen fileSize past its value at the first write, then stamps endNanos.
 * After a 200 answer, processResponse turns that stamp into a transfer time and kbit/s. Between
 * startSampling and stopSampling the Sampler reposts itself on a HandlerThread, turning
 * bytesWritten into per-interval rates.
 */
package app.upload

import android.net.TrafficStats
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import app.util.StringUtils
import location.request.LocationUpdateRequester
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URLConnection
import java.util.Random
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The state and steps of an upload, shared by the upload thread, its byte-count task, its
 * sampler and its progress monitor. One upload runs at a time.
 */
object UploadTester {
    /** Bytes per write; every TestProfile upload size is a whole number of chunks. */
    const val chunkSize = 16 * 1024

    /** What readByteCount gives when the byte counter cannot be read. */
    private const val UNREADABLE = -32768L
    private const val TIMEOUT_MS = 15_000
    /**
     * endNanos is taken at the first poll that sees the whole upload counted, so it can trail the
     * real end by about this much.
     */
    private const val BYTE_COUNT_POLL_MS = 10L

    // Reset by the upload test before each run; nothing reads it.
    var startNanos = 0L

    /** When the byte counter showed the whole upload sent; set by ByteCountTask. */
    @Volatile
    var endNanos = 0L

    @Volatile
    var writeStartNanos = 0L

    /**
     * Volatile makes the newest count visible to the sampler and to mode 3 of readByteCount. An
     * increment is still not atomic, so the count holds only while one thread adds to it.
     */
    @Volatile
    var bytesWritten = 0L

    /** The rate a continuous upload's monitor has measured, in kbit/s; 0.0 until then. */
    @Volatile
    var continuousRate = 0.0

    /** Set once the server has answered the upload. */
    val responseReceived = AtomicBoolean(false)

    /** Set when the network changes; the upload stops at its next chunk. */
    val connectionChanged = AtomicBoolean(false)

    /**
     * Milliseconds between samples. It is also the divisor of each sample's rate, so it must be
     * above zero while sampling.
     */
    @Volatile
    var samplingInterval = 0L

    @Volatile
    var samplingEnabled = false

    /** (ms since sampling began, kbit/s over the interval before), one per sampling interval. */
    @Volatile
    var samples: ArrayList<Pair<Long, Double>>? = null

    val sampler = Sampler()

    val random = Random()

    /** Clears what one upload leaves behind. */
    fun reset() {
        // endNanos and responseReceived are left alone. A responseReceived still set by an earlier
        // upload ends the next ByteCountTask on its first poll that has not yet reached fileSize.
        bytesWritten = 0L
        continuousRate = 0.0
        connectionChanged.set(false)
        samples = null
    }

    /**
     * Bytes sent (or received, for a download) so far: by this app's uid (mode 1), by the whole
     * device (mode 2), or, with no traffic counters (mode 3), the bytes this upload has written.
     */
    fun readByteCount(isDownload: Boolean, trafficStatsMode: Int, uid: Int): Long {
        // Mode 1 takes in all of this app's traffic, not just the upload's, and mode 2 takes in
        // every app's traffic during the upload.
        val count = when (trafficStatsMode) {
            1 -> if (isDownload) TrafficStats.getUidRxBytes(uid) else TrafficStats.getUidTxBytes(uid)
            2 -> if (isDownload) TrafficStats.getTotalRxBytes() else TrafficStats.getTotalTxBytes()
            else -> bytesWritten
        }
        // The platform's UNSUPPORTED answer becomes UNREADABLE, the one value ByteCountTask stops
        // on.
        return if (count == TrafficStats.UNSUPPORTED.toLong()) UNREADABLE else count
    }

    /**
     * Makes the connection an upload of exactly fileSize bytes with the given method. A URL that
     * is not HTTP(S) fails here as a protocol the upload does not support.
     */
    fun configureConnection(urlConnection: URLConnection, fileSize: Int, requestMethod: String): HttpURLConnection {
        // ProtocolException is an IOException, so a caller's I/O error handling also covers a URL
        // that is not HTTP.
        val connection = urlConnection as? HttpURLConnection
            ?: throw ProtocolException("Not an HTTP connection: ${urlConnection.url}")
        connection.requestMethod = requestMethod
        connection.doOutput = true
        connection.useCaches = false
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        connection.setRequestProperty("Content-Type", "application/octet-stream")
        // The body streams out unbuffered under a Content-Length of fileSize. Writing past that
        // length throws, and closing the stream short of it fails the request.
        connection.setFixedLengthStreamingMode(fileSize)
        return connection
    }

    /** The upload's body: one chunk of random bytes per write. */
    fun createBuffers(fileSize: Int): Array<ByteArray> =
        Array((fileSize + chunkSize - 1) / chunkSize) { ByteArray(chunkSize).also { random.nextBytes(it) } }

    /**
     * Reads a 200 answer: the transfer time runs from the first write to the moment the byte
     * counter showed the whole upload sent, and the throughput is fileSize over it in kbit/s.
     * Any other answer is an UPLOAD_RESPONSE_ERROR. startByteCount is the counter at the first
     * write, which ByteCountTask has already measured from.
     */
    fun processResponse(
        result: ResultData,
        responseCode: Int,
        writeStartNanos: Long,
        startByteCount: Long,
        fileSize: Int,
        connection: HttpURLConnection
    ) {
        if (responseCode != HttpURLConnection.HTTP_OK) {
            result.status = ProbeStatus.UPLOAD_RESPONSE_ERROR.value
            return
        }
        StringUtils.closeQuietly(connection.inputStream)
        // endNanos belongs to this upload only after ByteCountTask has returned COMPLETED, and
        // writeStartNanos must come from the same elapsedRealtimeNanos clock. E.g. 2_000_000_000
        // ns gives a transferTime of 2000 ms; with fileSize 1_048_576 that is 8_388_608 bits in 2
        // s, a throughput of 4194.304 kbit/s.
        val transferNanos = endNanos - writeStartNanos
        result.transferTime = transferNanos / 1_000_000L
        // bits per ms is kbit/s
        result.throughput = fileSize * 8.0 * 1_000_000.0 / transferNanos
        result.status = ProbeStatus.COMPLETED.value
    }

    /**
     * Waits for the byte counter to show the whole upload sent and records that moment in
     * endNanos. Ends with TIMEOUT at the deadline, and with ERROR_RETRIEVING_BYTECOUNT when the
     * counter cannot be read or the server has answered before the counter got there.
     */
    class ByteCountTask(
        private val deadline: Long,
        private val fileSize: Int,
        private val trafficStatsMode: Int,
        private val uid: Int,
        private val startByteCount: Long
    ) : Callable<ProbeStatus> {
        /**
         * The checks run in this order so that a counter that has reached fileSize wins over an
         * answer or a deadline seen in the same poll.
         */
        override fun call(): ProbeStatus {
            while (true) {
                val count = readByteCount(false, trafficStatsMode, uid)
                if (count == UNREADABLE) {
                    return ProbeStatus.ERROR_RETRIEVING_BYTECOUNT
                }
                // Only the rise since the first write counts. With startByteCount 5_000_000 and
                // fileSize 1_048_576, the task completes once the counter reads 6_048_576 or more.
                if (count - startByteCount >= fileSize) {
                    endNanos = SystemClock.elapsedRealtimeNanos()
                    return ProbeStatus.COMPLETED
                }
                // An answer that arrives before the counter got there leaves no end time to
                // measure, so the run is an error rather than a completion.
                if (responseReceived.get()) {
                    return ProbeStatus.ERROR_RETRIEVING_BYTECOUNT
                }
                if (SystemClock.elapsedRealtime() >= deadline) {
                    return ProbeStatus.TIMEOUT
                }
                // An interrupt makes sleep throw InterruptedException out of call, which ends the
                // task.
                Thread.sleep(BYTE_COUNT_POLL_MS)
            }
        }
    }

    /** Takes a speed sample every samplingInterval ms on its own thread while started. */
    class Sampler : Runnable {
        /**
         * Volatile because stopSampling clears it from another thread; a run that then reads null
         * posts nothing more.
         */
        @Volatile
        internal var handler: Handler? = null
        internal var thread: HandlerThread? = null
        private var lastBytes = 0L
        /**
         * The sample's time stamp. It advances by the nominal interval, not by measured time, so a
         * late run is still stamped on the grid.
         */
        private var elapsed = 0L

        internal fun begin() {
            lastBytes = 0L
            elapsed = 0L
        }

        override fun run() {
            // Read once so that a change in the middle of a run cannot give the time stamp and the
            // rate different intervals.
            val interval = samplingInterval
            val bytes = bytesWritten
            elapsed += interval
            // Whoever reads samples must lock the same list. E.g. 200_000 bytes in a 100 ms
            // interval give 200_000 * 8 / 100 = 16_000 kbit/s.
            samples?.let { list ->
                synchronized(list) { list.add(Pair(elapsed, (bytes - lastBytes) * 8.0 / interval)) }
            }
            lastBytes = bytes
            handler?.postDelayed(this, interval)
        }
    }

    /**
     * Starts taking samples into samples, on a thread locationUpdateRequester makes.
     */
    fun startSampling(sampler: Sampler, locationUpdateRequester: LocationUpdateRequester) {
        // The thread must be started before its looper is asked for, and begin must run before the
        // first post so that no run sees the previous upload's counters.
        val thread = locationUpdateRequester.createThread("upload-sampler").apply { start() }
        sampler.begin()
        sampler.thread = thread
        sampler.handler = Handler(thread.looper).also { it.postDelayed(sampler, samplingInterval) }
    }

    /**
     * Removing the pending run and clearing handler first keeps a run from reposting. quit then
     * drops whatever is still queued. A Sampler that was never started is left as it was.
     */
    fun stopSampling(sampler: Sampler) {
        sampler.handler?.removeCallbacks(sampler)
        sampler.handler = null
        sampler.thread?.quit()
        sampler.thread = null
    }
}
