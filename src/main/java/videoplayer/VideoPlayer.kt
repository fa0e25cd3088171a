/*
 * The base of a player under test: it holds the run's settings, the shared VideoMeasurementInfo,
 * the helper threads and a timeout executor, and leaves playing to the subclass. handlerThread
 * starts at construction, and all release and reporting work is posted to it. Stop requests from
 * errors and from scheduleTimeout all go through stopPlayer. Only the first call gets past the
 * stopped flag, and it releases the player, reports, and then runs cleanUp.
 */
package videoplayer

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import app.versioncheck.jobs.PlayerStatus
import com.google.android.exoplayer2.ExoPlayer
import detection.ContinuousNetworkDetector
import detection.ServiceStateDetector
import device.ConnectivityInfo
import events.EventRecorder
import media.ExtractionResult
import media.PairResult
import playback.ScheduledExecutorServiceFactory
import playback.TrafficStatsThread
import videotest.VideoTestParameters
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A player under test: its thread, timeouts, helper threads and what it measured. Playing is left
 * to the subclass; everything it does to the player happens on handlerThread.
 */
abstract class VideoPlayer(
    val connectivityInfo: ConnectivityInfo,
    val playerEventHandler: ServiceStateDetector,
    scheduledExecutorServiceFactory: ScheduledExecutorServiceFactory
) {

    /**
     * Told of the ExoPlayer instance once it is built.
     */
    interface PlayerListener {
        fun onPlayerCreated(player: ExoPlayer)
    }

    /**
     * Volatile because the timeout, progress and player threads all read it.
     */
    @Volatile
    var measurementListener: VideoMeasurementListener? = null
    /**
     * Starts true, so stopPlayer, pending timeouts and progressRunnable do nothing until the test
     * sets it false; stopPlayer's getAndSet turns it back on exactly once.
     */
    val stopped = AtomicBoolean(true)
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var videoTestParameters: VideoTestParameters
    var testName = ""
    var testId = ""
    var url: String? = null
    var startTime = 0L
    var initialisationStartTime = 0L
    var maxPlayTimeMs = 0L
    var globalTimeout = 0L
    var initialisationTimeout = 0L
    var bufferingTimeout = 0L
    var videoInfoRequestTimeout = 0L
    val threadFactory: ThreadFactory = Executors.defaultThreadFactory()
    var progressThread: Thread? = null
    /**
     * Started here so its looper exists for every Handler built from it; cleanUp quits it.
     */
    val handlerThread = HandlerThread("VIDEO-PLAYER-THREAD").apply { start() }
    /**
     * The same looper as handlerThread's.
     */
    val serviceStateLooper: Looper get() = handlerThread.looper
    val eventRecorder = EventRecorder()
    var networkDetector: ContinuousNetworkDetector? = null
    var trafficStatsThread: TrafficStatsThread? = null
    val info = VideoMeasurementInfo()
    /**
     * Written by onVideoInfo and read on the timeout executor's thread, hence volatile.
     */
    @Volatile
    protected var videoInfoReceived = false
    /**
     * cleanUp calls shutdownNow on this executor.
     */
    private val timeouts = scheduledExecutorServiceFactory.create()

    /**
     * Asks the player for its position every PROGRESS_INTERVAL_MS until the test stops.
     */
    val progressRunnable = Runnable {
        try {
            // stopped is checked before each sleep, so one more update can be posted after a stop.
            while (!stopped.get()) {
                Thread.sleep(PROGRESS_INTERVAL_MS)
                // At 500 ms intervals this asks for about two position updates a second.
                Handler(handlerThread.looper).post { updateProgress() }
            }
        } catch (e: InterruptedException) {
            // Stopped by cleanUp.
        }
    }

    abstract fun initialisePlayer()

    /**
     * Builds the player; runs on handlerThread before play's work does.
     */
    abstract fun startPlayer()

    abstract fun play(extractionResult: ExtractionResult)

    /**
     * Reads the last values off the player and releases it, on handlerThread; a second call does
     * nothing.
     */
    protected abstract fun release()

    protected abstract fun updateProgress()

    /**
     * Called on the timeout executor's thread by scheduleTimeout, not on handlerThread; isSeeking
     * is called the same way.
     */
    protected abstract fun isBuffering(): Boolean

    protected abstract fun isSeeking(): Boolean

    /**
     * DASH and HLS need their ExoPlayer modules; null for a progressive stream or a pair.
     */
    fun getPlayerStatus(extractionResult: ExtractionResult): PlayerStatus? {
        // A null url gives null before the result type is checked.
        val url = extractionResult.url ?: return null
        return when {
            // Checked first, so a pair whose url contains ".mpd" still gives null.
            extractionResult is PairResult -> null
            // A plain substring test anywhere in the url, query included; ".mpd" is tried before
            // ".m3u8".
            url.contains(".mpd") -> PlayerStatus.DASH
            url.contains(".m3u8") -> PlayerStatus.HLS
            else -> null
        }
    }

    fun addEvent(name: String, extra: Any?) = eventRecorder.record(name, extra)

    /**
     * The listener keeps the last error; the measurement keeps it too.
     */
    fun onPlayerError(error: String) {
        // The error text also becomes the name of an event with no extra.
        info.error = error
        addEvent(error, null)
        measurementListener?.onVideoError(error)
    }

    fun onVideoInfo(host: String, ip: String?, responseCode: Int) {
        info.host = host
        info.ip = ip
        videoInfoReceived = true
        addEvent("VIDEO_INFO", responseCode)
    }

    /**
     * After ms, the timeout fails the test if what it waits for has not happened: the first frame,
     * the end of a buffering or a seek, the video info. The global timeout always does.
     */
    fun scheduleTimeout(ms: Int, name: String) {
        timeouts.schedule({
            // A name not listed counts as never pending, so its timeout does nothing.
            val pending = when (name) {
                "GLOBAL_TIMEOUT" -> true
                "INITIALISATION_TIMEOUT" -> info.firstFrameTime < 0
                "BUFFERING_TIMEOUT" -> isBuffering()
                "SEEKING_TIMEOUT" -> isSeeking()
                "VIDEO_INFO_REQUEST_TIMEOUT" -> !videoInfoReceived
                else -> false
            }
            if (!stopped.get() && pending) {
                // The error is stored before the stop, so the reported info carries the timeout's
                // name.
                onPlayerError(name)
                stopPlayer()
            }
        }, ms.toLong(), TimeUnit.MILLISECONDS)
    }

    /**
     * Only the first call stops: the player is released on its thread, then the measurement goes
     * to the listener and everything is cleaned up.
     */
    fun stopPlayer() {
        // getAndSet lets only one of several concurrent callers, such as a timeout and the player,
        // go on.
        if (stopped.getAndSet(true)) {
            return
        }
        Handler(handlerThread.looper).post {
            // endTime is taken before release, so it does not include release's own time.
            info.endTime = SystemClock.uptimeMillis()
            release()
            // The events are read after release, so events that release records are included.
            info.events = eventRecorder.getEvents()
            measurementListener?.onVideoStopped()
            measurementListener?.onMeasurementInfo(info)
            // Runs on handlerThread, after the listener has the measurement.
            cleanUp()
        }
    }

    /**
     * Stops the helper threads and detectors, and the player thread once the player is released.
     */
    fun cleanUp() {
        // The interrupt wakes progressRunnable from its sleep, and it ends in its catch.
        progressThread?.interrupt()
        trafficStatsThread?.thread?.interrupt()
        networkDetector?.stop()
        playerEventHandler.stop()
        timeouts.shutdownNow()
        // quitSafely still runs messages already queued, so this second release runs; per
        // release's contract it does nothing the second time.
        Handler(handlerThread.looper).post { release() }
        handlerThread.quitSafely()
    }

    /**
     * For example, mode 1 with "YOUTUBE" gives true, mode 0 with "YOUTUBE" gives false, and
     * "TWITCH" gives true in any mode.
     */
    companion object {
        private const val PROGRESS_INTERVAL_MS = 500L

        /**
         * Twitch has no extractor here, so it always resolves remotely; YouTube and Facebook do in
         * extraction mode 1.
         */
        fun shouldResolveRemotely(youtubeExtractionMode: Int, testName: String): Boolean =
            testName == "TWITCH" || (youtubeExtractionMode == 1 && (testName == "YOUTUBE" || testName == "FACEBOOK"))
    }
}
