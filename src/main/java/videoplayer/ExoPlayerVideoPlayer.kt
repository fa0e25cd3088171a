/*
 * Builds and drives one ExoPlayer for a video test and writes what it measures into the base
 * class's info record. initialisePlayer must run first: it sets the meter, track selector, load
 * control and data source factory, and startPlayer builds the player from them on handlerThread's
 * looper. play then posts the media source to that looper, and release frees the player and its
 * surfaces. onPlaybackStateChanged, onSeekStarted, onPlaybackError and the analytics listener turn
 * player events into info fields and measurementListener calls. updateProgress polls the position
 * and ends the test at maxPlayTimeMs.
 */
package videoplayer

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.SystemClock
import android.view.Surface
import app.location.ExoPlayerEventListenerFactory
import phonestate.PhoneStateFilter
import app.versioncheck.jobs.DefaultHttpDataSourceFactoryProvider
import app.versioncheck.jobs.ExoPlayerVersionChecker
import app.versioncheck.jobs.PlayerStatus
import app.versioncheck.jobs.VideoListenerProvider
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.decoder.DecoderReuseEvaluation
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.MergingMediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.video.VideoListener
import config.AdaptiveConfig
import datetime.DateTimeRepository
import detection.ServiceStateDetector
import device.ConnectivityInfo
import device.DeviceSdk
import location.request.LocationUpdateRequester
import media.ExtractionResult
import media.PairResult
import network.ThreadTrafficTagger
import org.json.JSONArray
import playback.ScheduledExecutorServiceFactory
import java.io.IOException

/**
 * Plays the test video with ExoPlayer onto an off-screen surface and measures it.
 */
class ExoPlayerVideoPlayer(
    private val context: Context,
    serviceStateDetector: ServiceStateDetector,
    connectivityInfo: ConnectivityInfo,
    deviceSdk: DeviceSdk,
    phoneStateFilter: PhoneStateFilter?,
    private val exoPlayerVersionChecker: ExoPlayerVersionChecker,
    private val exoPlayerVideoListenerFactory: VideoListenerProvider,
    private val exoPlayerEventListenerFactory: ExoPlayerEventListenerFactory,
    private val defaultHttpDataSourceFactoryProvider: DefaultHttpDataSourceFactoryProvider,
    dateTimeRepository: DateTimeRepository,
    threadTrafficTagger: ThreadTrafficTagger,
    scheduledExecutorServiceFactory: ScheduledExecutorServiceFactory,
    locationUpdateRequester: LocationUpdateRequester
) : VideoPlayer(connectivityInfo, serviceStateDetector, scheduledExecutorServiceFactory) {

    /**
     * Told onPlayerCreated with the built player at the end of startPlayer; while null, no one is
     * told.
     */
    var playerListener: PlayerListener? = null

    /**
     * Minimum and maximum buffer, buffer before playback and after a rebuffer, in ms.
     */
    var bufferConfig = intArrayOf(
        DefaultLoadControl.DEFAULT_MIN_BUFFER_MS, DefaultLoadControl.DEFAULT_MAX_BUFFER_MS,
        DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS, DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
    )
    /**
     * Read by initialisePlayer and mediaSource, so it must be set before they run to take effect.
     * Null leaves ExoPlayer's default meter, track selection and live offsets.
     */
    var adaptiveConfig: AdaptiveConfig? = null

    /**
     * Non-null from startPlayer until release; play, updateProgress and release do nothing while
     * it is null.
     */
    private var exoPlayer: SimpleExoPlayer? = null
    private lateinit var trackSelector: DefaultTrackSelector
    private lateinit var loadControl: DefaultLoadControl
    private lateinit var bandwidthMeter: DefaultBandwidthMeter
    private lateinit var dataSourceFactory: DefaultHttpDataSource.Factory
    /**
     * The texture and surface are both kept so release can free them after the player.
     */
    private var surfaceTexture: SurfaceTexture? = null
    private var surface: Surface? = null
    /**
     * Volatile so isBuffering sees the state onPlaybackStateChanged last wrote, whatever thread
     * reads it.
     */
    @Volatile
    private var playbackState = Player.STATE_IDLE
    /**
     * -1 when no rebuffer is open, otherwise the uptime in ms at which the rebuffer began.
     */
    private var bufferingStart = -1L
    /**
     * -1 when no seek is open; volatile because isSeeking reads it.
     */
    @Volatile
    private var seekStart = -1L

    /**
     * The parts of the player that need no thread of their own, from the adaptive and buffer
     * configs.
     */
    override fun initialisePlayer() {
        val config = adaptiveConfig
        val meter = DefaultBandwidthMeter.Builder(context)
        // With no config, the meter and the track selection keep ExoPlayer's defaults.
        val selection = if (config == null) {
            AdaptiveTrackSelection.Factory()
        } else {
            // The first call sets one estimate for every network type, and the later calls
            // override it type by type, so this order matters.
            meter.setInitialBitrateEstimate(config.initialBitrateEstimate)
                .setInitialBitrateEstimate(C.NETWORK_TYPE_WIFI, config.initialBitrateEstimateWifi)
                .setInitialBitrateEstimate(C.NETWORK_TYPE_2G, config.initialBitrateEstimate2g)
                .setInitialBitrateEstimate(C.NETWORK_TYPE_3G, config.initialBitrateEstimate3g)
                .setInitialBitrateEstimate(C.NETWORK_TYPE_4G, config.initialBitrateEstimateLte)
                .setInitialBitrateEstimate(C.NETWORK_TYPE_5G_SA, config.initialBitrateEstimate5gSa)
                .setInitialBitrateEstimate(C.NETWORK_TYPE_5G_NSA, config.initialBitrateEstimate5gNsa)
                .setSlidingWindowMaxWeight(config.slidingWindowMaxWeight)
            // The arguments follow the factory's order: minimum duration before a quality
            // increase, maximum before a decrease, minimum to keep after a discard, and the
            // bandwidth fraction.
            AdaptiveTrackSelection.Factory(
                config.minDurationForQualityIncreaseMs, config.maxDurationForQualityDecreaseMs,
                config.minDurationToRetainAfterDiscardMs, config.bandwidthFraction
            )
        }
        // Built only after the estimates are set, and the same meter goes to both the player and
        // the data source factory.
        bandwidthMeter = meter.build()
        trackSelector = DefaultTrackSelector(context, selection)
        // Without the screen's size as a limit, the selection may pick qualities above it.
        if (config?.ignoreDeviceScreenResolution == true) {
            // Removes the viewport size limit from the selector's parameters.
            trackSelector.setParameters(trackSelector.buildUponParameters().clearViewportSizeConstraints())
        }
        // ExoPlayer's builder throws here for durations out of order, such as a maximum below the
        // minimum or a playback buffer above the minimum.
        loadControl = DefaultLoadControl.Builder()
            .setBufferDurationsMs(bufferConfig[0], bufferConfig[1], bufferConfig[2], bufferConfig[3])
            .build()
        // Passes the library's version string, the meter and an 8000 ms timeout to the provider.
        dataSourceFactory = defaultHttpDataSourceFactoryProvider.provide(
            ExoPlayerLibraryInfo.VERSION_SLASHY, bandwidthMeter, DATA_SOURCE_TIMEOUT_MS
        )
    }

    override fun startPlayer() {
        // The player lives on handlerThread's looper, so its calls and callbacks belong to that
        // thread, which is why play posts its work there.
        val player = SimpleExoPlayer.Builder(context)
            .setLooper(handlerThread.looper)
            .setTrackSelector(trackSelector)
            .setLoadControl(loadControl)
            .setBandwidthMeter(bandwidthMeter)
            .build()
        // Frames are rendered off screen: the test shows nothing.
        val texture = SurfaceTexture(0).also { surfaceTexture = it }
        // Kept in surface so release can free it.
        surface = Surface(texture).also { player.setVideoSurface(it) }
        player.addListener(exoPlayerEventListenerFactory.create(this))
        // The lambda goes through onRenderedFirstFrame, which records only the first frame.
        val firstFrameListener = exoPlayerVideoListenerFactory.createVideoListener { onRenderedFirstFrame() }
        // The listener's type follows the same version check as the provider's.
        if (exoPlayerVersionChecker.isNewerVersion()) {
            // If the provider returned a listener of the other type, this cast throws
            // ClassCastException.
            player.addListener(firstFrameListener as Player.Listener)
        } else {
            @Suppress("DEPRECATION")
            player.addVideoListener(firstFrameListener as VideoListener)
        }
        player.addAnalyticsListener(analyticsListener)
        exoPlayer = player
        // The active network's type name, or "NONE".
        info.networkInterface = networkInterface()
        val metrics = context.resources.displayMetrics
        // Width then height in pixels, for example "1080x2340".
        info.screenInfo = "${metrics.widthPixels}x${metrics.heightPixels}"
        // Called after exoPlayer is set, so the player is already live when the listener gets it.
        playerListener?.onPlayerCreated(player)
    }

    override fun play(extractionResult: ExtractionResult) {
        // These fields are set on the caller's thread, before the post.
        info.platform = testName
        info.resource = videoTestParameters.resource
        info.quality = videoTestParameters.quality
        info.isLive = videoTestParameters.isLiveTest
        info.startTime = startTime
        val playerStatus = getPlayerStatus(extractionResult)
        // A DASH or HLS status means adaptive playback; null means a single progressive file.
        info.isAdaptive = playerStatus != null
        // Runs on the player's looper; if release came first, exoPlayer is null and the post does
        // nothing.
        Handler(handlerThread.looper).post {
            val player = exoPlayer ?: return@post
            val video = mediaSource(extractionResult.url!!, playerStatus)
            // A separate audio stream is played beside the video.
            val source = if (extractionResult is PairResult) {
                // The audio URL gets a null status, so it is always loaded as a progressive file
                // and played alongside the video.
                MergingMediaSource(video, mediaSource(extractionResult.audioUrl!!, null))
            } else {
                video
            }
            player.setMediaSource(source)
            // prepare starts loading, and playWhenReady makes playback begin as soon as enough is
            // buffered.
            player.prepare()
            player.playWhenReady = true
        }
    }

    private fun mediaSource(url: String, playerStatus: PlayerStatus?): MediaSource {
        val item = MediaItem.Builder().setUri(url)
        // Live offsets and speeds are set only when adaptiveConfig is present; otherwise the item
        // keeps ExoPlayer's defaults.
        adaptiveConfig?.let {
            item.setLiveTargetOffsetMs(it.liveTargetOffsetMs)
                .setLiveMinOffsetMs(it.liveMinOffsetMs)
                .setLiveMaxOffsetMs(it.liveMaxOffsetMs)
                .setLiveMinPlaybackSpeed(it.liveMinPlaybackSpeed)
                .setLiveMaxPlaybackSpeed(it.liveMaxPlaybackSpeed)
        }
        // DASH and HLS get their own factories, null gets the progressive one, and all of them
        // share the one data source factory.
        return when (playerStatus) {
            PlayerStatus.DASH -> DashMediaSource.Factory(dataSourceFactory).createMediaSource(item.build())
            PlayerStatus.HLS -> HlsMediaSource.Factory(dataSourceFactory).createMediaSource(item.build())
            null -> ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(item.build())
        }
    }

    override fun release() {
        // Cleared first, so a second release returns at once and play and updateProgress stop
        // using the player.
        val player = exoPlayer ?: return
        exoPlayer = null
        // Read before player.release, while the player still holds these figures; with no video
        // decoder counters the rendered frame count is 0.
        info.endBufferMs = player.totalBufferedDuration
        info.renderedFrames = player.videoDecoderCounters?.renderedOutputBufferCount ?: 0
        // The player is released before the surface it drew on, and the surface before its
        // texture.
        player.release()
        surface?.release()
        surfaceTexture?.release()
    }

    /**
     * Reports the position, keeps the buffered position, and ends the test at maxPlayTimeMs.
     */
    override fun updateProgress() {
        val player = exoPlayer ?: return
        // Nothing is reported after stop.
        if (stopped.get()) return
        val position = player.currentPosition
        measurementListener?.onVideoPositionUpdate(position)
        synchronized(info) {
            // Each entry is [uptime ms, buffered position ms]; the lock on info keeps this append
            // from interleaving with other writers that lock info.
            info.bufferingUpdatesEvents.put(JSONArray().put(SystemClock.uptimeMillis()).put(player.bufferedPosition))
        }
        // True only when the limit is at least 1 and the position has reached it: with 30000 and a
        // position of 30012 the test completes, while a limit of 0 turns the check off.
        if (maxPlayTimeMs in 1..position) {
            info.complete = true
            stopPlayer()
        }
    }

    override fun isBuffering(): Boolean = playbackState == Player.STATE_BUFFERING

    override fun isSeeking(): Boolean = seekStart >= 0

    /**
     * Buffering after the player was first ready is a rebuffer; its time counts until it is ready
     * again. The end of the stream completes the test.
     */
    fun onPlaybackStateChanged(state: Int) {
        playbackState = state
        val now = SystemClock.uptimeMillis()
        when (state) {
            // Buffering counts as a rebuffer only once the player has been ready and no seek is
            // open, so start-up and seek buffering are not counted.
            Player.STATE_BUFFERING -> if (info.readyTime >= 0 && seekStart < 0) {
                bufferingStart = now
                info.bufferingCount++
                addEvent("BUFFERING", null)
                measurementListener?.onVideoBuffering()
            }
            Player.STATE_READY -> {
                // A readyTime below 0 means the player has never been ready, so only the first
                // READY is recorded.
                if (info.readyTime < 0) {
                    info.readyTime = now
                    addEvent("READY", null)
                    measurementListener?.onVideoReady()
                }
                if (bufferingStart >= 0) {
                    // Buffering from 10000 to 10750 ms adds 750 to bufferingTime, and stallTime
                    // keeps the longest single stall.
                    val stall = now - bufferingStart
                    info.bufferingTime += stall
                    info.stallTime = maxOf(info.stallTime, stall)
                    bufferingStart = -1
                }
                if (seekStart >= 0) {
                    // The seek's whole time until ready, its buffering included, goes to
                    // seekingTime.
                    info.seekingTime += now - seekStart
                    seekStart = -1
                }
            }
            Player.STATE_ENDED -> {
                // The end of the stream counts as complete, just as reaching maxPlayTimeMs does.
                info.complete = true
                addEvent("ENDED", null)
                measurementListener?.onVideoEnded()
                stopPlayer()
            }
        }
    }

    fun onSeekStarted() {
        // While seekStart is set, buffering is not counted as a rebuffer, and the next READY
        // closes the seek.
        seekStart = SystemClock.uptimeMillis()
        info.seekingCount++
        measurementListener?.onVideoSeeking()
    }

    /**
     * The error's type names the error code: SOURCE_ERROR, RENDERER_ERROR, UNEXPECTED_ERROR, ...
     */
    fun onPlaybackError(error: ExoPlaybackException) {
        val code = when (error.type) {
            ExoPlaybackException.TYPE_SOURCE -> "SOURCE_ERROR"
            ExoPlaybackException.TYPE_RENDERER -> "RENDERER_ERROR"
            ExoPlaybackException.TYPE_REMOTE -> "REMOTE_ERROR"
            else -> "UNEXPECTED_ERROR"
        }
        // The code is reported before the player is stopped.
        onPlayerError(code)
        stopPlayer()
    }

    private fun onRenderedFirstFrame() {
        // A value below 0 means no frame yet, so only the first frame is recorded.
        if (info.firstFrameTime < 0) {
            info.firstFrameTime = SystemClock.uptimeMillis()
            // The event's value is the time from startTime to this frame.
            addEvent("FIRST_FRAME", info.firstFrameTime - startTime)
        }
    }

    /**
     * getActiveNetworkInfo and typeName are deprecated, hence the suppression; a connection
     * without active network info also gives "NONE".
     */
    @Suppress("DEPRECATION")
    private fun networkInterface(): String =
        if (connectivityInfo.isConnected()) connectivityInfo.connectivityManager?.activeNetworkInfo?.typeName ?: "NONE" else "NONE"

    /**
     * Bytes and load times of the media, the video format and its switches, dropped frames, and
     * failed loads that ExoPlayer retries.
     */
    private val analyticsListener = object : AnalyticsListener {
        override fun onLoadCompleted(eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData) {
            // Sums every completed load, audio and manifests included, not only video.
            info.downloadedBytes += loadEventInfo.bytesLoaded
            info.downloadDuration += loadEventInfo.loadDurationMs
            // The host is taken from the first completed load only.
            if (info.host == null) {
                info.host = loadEventInfo.uri.host
            }
        }

        override fun onLoadError(
            eventTime: AnalyticsListener.EventTime, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData,
            error: IOException, wasCanceled: Boolean
        ) {
            // Each failed load adds one.
            info.retries++
        }

        override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format, decoderReuseEvaluation: DecoderReuseEvaluation?) {
            // The first format is not a switch, so formats A, B and then A again give 2 switches.
            if (info.format != null) {
                info.qualitySwitches++
            }
            info.format = format
            // The event carries the new format's bitrate.
            addEvent("VIDEO_FORMAT", format.bitrate)
        }

        override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
            // Dropped frames arrive in batches, so each batch is added to the total.
            info.droppedFrames += droppedFrames
        }
    }

    companion object {
        private const val DATA_SOURCE_TIMEOUT_MS = 8000
    }
}
