/*
 * Samples a byte counter every 50 ms on a looper thread and reports the average rate since
 * startTime. The caller must set startByteCount and startTime, set running to true and post
 * sampleRunnable to handler; the class posts nothing itself. The rate is bytes times 8 over
 * elapsed milliseconds, so bits per millisecond, or kbit/s. For example, 125,000 bytes after 100
 * ms gives 10,000 kbit/s. stop ends the sampling and quits the thread, so a stopped monitor cannot
 * start again.
 */
package app.upload

import android.os.Handler
import android.os.SystemClock
import location.request.LocationUpdateRequester

/**
 * Measures a transfer's rate every SAMPLE_PERIOD_MS on a thread of its own, from the byte counter
 * trafficStatsMode names, and hands each rate (kbit/s since startTime) to the listener. The thread
 * comes from locationUpdateRequester.
 */
class ProgressMonitor(
    private val isDownload: Boolean,
    private val uid: Int,
    private val trafficStatsMode: Int,
    private val listener: ProgressListener,
    locationUpdateRequester: LocationUpdateRequester
) {
    /**
     * The thread starts during construction so that its looper exists when handler is built on the
     * next line.
     */
    private val thread = locationUpdateRequester.createThread("upload-progress").apply { start() }

    /** Null when the thread has no looper (it has already ended). */
    val handler: Handler? = thread.looper?.let { Handler(it) }

    @Volatile
    var running = false
    var startByteCount = 0L
    var startTime = 0L

    val sampleRunnable: Runnable = object : Runnable {
        override fun run() {
            if (!running) return
            val elapsed = SystemClock.elapsedRealtime() - startTime
            // No rate before any time has passed
            if (elapsed > 0) {
                val bytes = UploadTester.readByteCount(isDownload, trafficStatsMode, uid) - startByteCount
                listener.onProgress(bytes * 8.0 / elapsed)
            }
            // The runnable posts itself again, giving one sample every SAMPLE_PERIOD_MS until
            // running turns false or stop removes it.
            handler?.postDelayed(this, SAMPLE_PERIOD_MS)
        }
    }

    fun stop() {
        running = false
        // Removing the pending post and quitting the looper ends the thread; a stopped monitor
        // cannot sample again.
        handler?.removeCallbacks(sampleRunnable)
        thread.quit()
    }

    interface ProgressListener {
        fun onProgress(rate: Double)
    }

    companion object {
        const val SAMPLE_PERIOD_MS = 50L
    }
}
