/*
 * Runs one video playback measurement: execute picks a weighted binding from the scheduled video
 * config, builds an ExoPlayerVideoPlayer with that binding's platform, quality, buffer and
 * adaptive settings, resolves a playable URL and starts the player with its helper threads and
 * timeouts. The calling thread then blocks on finishLatch, which is released either by the
 * measurement listener once onMeasurementInfo has mapped a result, or by onTaskFailed after it
 * cleans up the player. report turns the stored MeasurementResult into TestEventsWithDetails for
 * the result reporter and stores host and IP in the shared job data; when no result arrived, it
 * reports a test error with the last recorded error string instead. components holds the player
 * and its resolution settings for the current run, and the progress callback and onTaskFailed read
 * it.
 */
package app.throughput

import android.os.AsyncTask
import android.os.Handler
import android.os.RemoteException
import android.os.SystemClock
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import app.location.ExoPlayerEventListenerFactory
import app.versioncheck.jobs.DefaultHttpDataSourceFactoryProvider
import app.versioncheck.jobs.ExoPlayerVersionChecker
import app.versioncheck.jobs.ExoPlayerVideoListenerFactory
import app.versioncheck.jobs.PlayerStatus
import app.stream.extract.ApiStreamExtractor
import app.stream.extract.CipherStreamExtractor
import app.stream.extract.PlayerResponseExtractor
import app.stream.extract.RegexQueryParser
import app.stream.extract.ServiceHolder
import config.AdaptiveConfig
import config.DependencyConfig
import java.io.IOException
import java.util.Locale
import java.util.Random
import java.util.concurrent.CountDownLatch
import org.json.JSONException
import testevents.TestEvents
import videoplayer.CustomEvent
import media.EmptyResourceGetter
import videoplayer.ExoPlayerVideoPlayer
import media.ExtractionResult
import media.ExtractorBase
import videoplayer.MeasurementResult
import videoplayer.PlayerCallbacks
import videoplayer.PlayerNetworkListener
import videoplayer.PlayerServiceStateListener
import videoplayer.PlayerStartRunnable
import videoplayer.PlayerTimeoutHandler
import videoplayer.PlayerTrafficHandler
import videoplayer.VideoMeasurementInfo
import videoplayer.VideoMeasurementListener
import videoplayer.VideoPlayer
import task.BaseTask
import app.job.JobIdFactory
import query.NullResourceQuery
import common.YouTubeDataSource
import playback.HttpRequestTask
import playback.TrafficStatsCounter
import playback.TrafficStatsRunnable
import playback.TrafficStatsThread
import livecheck.LiveVideoCheckerFactory
import datetime.DateTimeRepository
import detection.ContinuousNetworkDetector
import device.DeviceSdk
import dependencies.DependenciesChecker
import videotest.VideoTestParameters
import versions.DependencyVersion
import versions.ExoPlayerType
import repository.SharedJobDataRepository
import phonestate.PhoneStateFilter
import app.factory.TestFactory
import mapper.VideoMeasurementResultMapper
import remoteurl.RemoteUrlResponseMapper
import playerholder.PlayerHolder
import twitch.TwitchDataSource
import facebook.FacebookResourceGetter
import remoteresource.RemoteResourceGetter
import remoteresource.VideoTestConfig
import datasource.ExoPlayerDataSource
import datasource.FacebookDataSource

/**
 * Runs as a BaseTask and also acts as a VideoPlayer.PlayerListener, which execute registers on
 * ExoPlayerVideoPlayer instances. Most constructor arguments go straight to the player, or are
 * used by report to add library version details.
 */
class VideoTestTask(
    private val testFactory: TestFactory,
    private val videoMeasurementResultMapper: VideoMeasurementResultMapper,
    private val dateTimeRepository: DateTimeRepository,
    private val sharedJobDataRepository: SharedJobDataRepository,
    jobIdFactory: JobIdFactory,
    private val deviceSdk: DeviceSdk,
    private val playerFactory: PhoneStateFilter?,
    private val exoPlayerVersionChecker: ExoPlayerVersionChecker,
    private val exoPlayerVideoListenerFactory: ExoPlayerVideoListenerFactory,
    private val exoPlayerEventListenerFactory: ExoPlayerEventListenerFactory,
    private val defaultHttpDataSourceFactoryProvider: DefaultHttpDataSourceFactoryProvider,
    private val remoteUrlResponseMapper: RemoteUrlResponseMapper,
    private val liveVideoCheckerFactory: LiveVideoCheckerFactory,
    private val dependencyConfig: DependencyConfig?,
    private val dependenciesChecker: DependenciesChecker,
    private val dependencyVersion: DependencyVersion
) : BaseTask(jobIdFactory), VideoPlayer.PlayerListener {

    /**
     * Computed once from TestType.VIDEO and used as the type in every progress, result and error
     * report.
     */
    private val testType = TestType.VIDEO.name

    override fun getTestType() = testType

    /**
     * Replaced on each execute before the player starts, and null before the first run, so
     * onTaskFailed and the progress callback reach the player only through safe calls.
     */
    var components: PlayerHolder? = null

    /**
     * Blocks the calling thread for the whole test: it sets up and starts playback, then waits on
     * finishLatch and reports only if the task is still running. The listed exceptions cover the
     * wait and the setup and resolution calls made on this thread.
     */
    @Throws(RemoteException::class, IOException::class, InterruptedException::class, JSONException::class)
    override fun execute(startTimeMills: Long, taskName: String, dataEndpoint: String, isOriginal: Boolean) {

        super.execute(startTimeMills, taskName, dataEndpoint, isOriginal)
        // A repeated run measures again: nothing of the last run is kept.
        finishLatch = CountDownLatch(1)
        // Cleared so that report never sends a previous run's result; a null result at report time
        // means the run failed.
        measurementResult = null
        lastError = "unknown"

        // Every setting below comes from the video part of the scheduled job's task config.
        val videoConfig = getScheduleJobConfig().taskConfig.videoConfig
        val adaptiveConfig = videoConfig.adaptiveConfig
        // A fresh player is built for each run from the factory's shared services, so no playback
        // state carries over between runs.
        val videoPlayer = ExoPlayerVideoPlayer(
            context = testFactory.context,
            serviceStateDetector = testFactory.telephonyScreenStateDetectorFactory.provide(testFactory.screenStateDetector),
            connectivityInfo = testFactory.connectivityInfo,
            deviceSdk = deviceSdk,
            phoneStateFilter = playerFactory,
            exoPlayerVersionChecker = exoPlayerVersionChecker,
            exoPlayerVideoListenerFactory = exoPlayerVideoListenerFactory,
            exoPlayerEventListenerFactory = exoPlayerEventListenerFactory,
            defaultHttpDataSourceFactoryProvider = defaultHttpDataSourceFactoryProvider,
            dateTimeRepository = dateTimeRepository,
            threadTrafficTagger = testFactory.threadTrafficTagger,
            scheduledExecutorServiceFactory = testFactory.scheduledExecutorServiceFactory,
            locationUpdateRequester = testFactory.locationUpdateRequester
        )
        // Weighted random pick of one binding; the weights are percentages
        val roll = Random().nextInt(100) + 1
        val bindings = videoConfig.bindings
        var accum = 0
        var selectionId = -1
        var i = 0
        run {
            val max = bindings.size - 1
            while (i <= max) {
                // A binding covers rolls in (accum, accum + weight]. With weights 30, 50, 20 and a
                // roll of 45, index 0 covers 1..30 and misses, accum becomes 30, then index 1
                // covers 31..80 and matches, so selectionId is 1.
                if (roll > accum && roll <= accum + bindings[i].weight) {
                    selectionId = i
                    break
                }
                accum += bindings[i].weight
                i++
            }
        }
        // The chosen binding supplies the resource, quality, format preference and quality
        // override for the whole run.
        val videoBinding = bindings[selectionId]
        val maxPlayTimeMs = videoConfig.maxPlayTimeMs
        val videoResource = videoBinding.resource
        val videoQuality = videoBinding.quality
        val formatPreference = videoBinding.formatPreference
        val qualityOverride = videoBinding.qualityOverride

        // Carries the binding's and the config's values into the player, which reads its timeouts
        // and extraction mode from it later in this method.
        val videoTestParameters = VideoTestParameters(
            videoBinding.weight,
            videoBinding.platform,
            videoResource,
            videoQuality,
            videoConfig.maxPlayTimeMs,
            videoConfig.globalTimeout,
            videoConfig.initialisationTimeout,
            videoConfig.bufferingTimeout,
            videoConfig.seekingTimeout,
            videoConfig.videoInfoRequestTimeout,
            videoConfig.isLiveTest,
            videoConfig.youtubeExtractionMode,
            formatPreference,
            qualityOverride
        )
        // Known platforms are matched by substring of the configured platform name
        val platformName = videoBinding.platform.uppercase(Locale.US)
        // Branches are tried in order and the first hit wins, so a name such as "youtube_facebook"
        // maps to YOUTUBE; anything unmatched becomes UNKNOWN.
        val videoPlatform = when {
            platformName.contains("YOUTUBE") -> "YOUTUBE"
            platformName.contains("FACEBOOK") -> "FACEBOOK"
            platformName.contains("NETFLIX") -> "NETFLIX"
            platformName.contains("RALTATIA") -> "RALTATIA"
            platformName.contains("CLOUDFRONT") -> "CLOUDFRONT"
            platformName.contains("CLOUDFLARE") -> "CLOUDFLARE"
            platformName.contains("GOOGLECLOUD") -> "GOOGLECLOUD"
            platformName.contains("AKAMAI") -> "AKAMAI"
            platformName.contains("TWITCH") -> "TWITCH"
            else -> "UNKNOWN"
        }
        // The format later receives the resource. Platforms without a format get null, which
        // becomes a blank string below and keeps them on the raw resource.
        val urlFormat = when (videoPlatform) {
            "YOUTUBE" -> videoConfig.youtubeUrlFormat
            "FACEBOOK" -> "https://www.facebook.com/facebook/videos/%s"
            "TWITCH" -> "%s"
            else -> null
        }
        val playerResourceFactory = testFactory.playerResourceFactory
        // Only YouTube and Facebook get a local extractor. For YouTube the extraction mode decides
        // which one: mode 4 uses the cipher extractor with the service and player config, mode 5
        // uses the API extractor with resource options, and any other mode uses the player
        // response extractor.
        val videoResourceGetter: ExtractorBase? = when (videoPlatform) {
            "YOUTUBE" -> {
                // Only extraction mode 4 reads the page with the configured pattern; every other mode
                // gets the plain query.
                val query: NullResourceQuery = if (videoConfig.youtubeExtractionMode != 4) {
                    NullResourceQuery()
                } else {
                    RegexQueryParser(videoConfig.youtubeRegex)
                }
                when (videoConfig.youtubeExtractionMode) {
                    4 -> CipherStreamExtractor(
                        playerResourceFactory.connectivityInfo, playerResourceFactory.httpRequester, videoQuality,
                        formatPreference, query, ServiceHolder(videoConfig.youtubeService),
                        videoConfig.youtubePlayerConfig, playerResourceFactory.responseParser
                    )
                    5 -> ApiStreamExtractor(
                        playerResourceFactory.connectivityInfo, playerResourceFactory.httpRequester, videoQuality,
                        formatPreference, query, videoConfig.resourceOptions, playerResourceFactory.responseParser
                    )
                    else -> PlayerResponseExtractor(
                        playerResourceFactory.connectivityInfo, playerResourceFactory.httpRequester, videoQuality,
                        formatPreference, query, playerResourceFactory.responseParser
                    )
                }
            }
            "FACEBOOK" -> FacebookResourceGetter(
                playerResourceFactory.connectivityInfo, playerResourceFactory.httpRequester, videoQuality,
                playerResourceFactory.responseParser
            )
            else -> null
        }
        // Groups platform, quality and resource for the remote getter; the choice below tests the
        // quality by substring.
        val videoTestConfig = VideoTestConfig(videoPlatform, videoQuality, videoResource)
        val remoteVideoConfig = videoConfig.remoteResourceConfig
        // The data source handed to the remote getter for live checks. Only Facebook, YouTube and
        // Twitch get one, and Facebook's wraps the factory's HTTP data source and its factory.
        val liveVideoChecker: ExoPlayerDataSource? = when (videoTestConfig.platform) {
            "FACEBOOK" -> FacebookDataSource(
                liveVideoCheckerFactory.httpDataSource,
                liveVideoCheckerFactory.httpDataSourceFactory
            )
            "YOUTUBE" -> YouTubeDataSource()
            "TWITCH" -> TwitchDataSource()
            else -> null
        }
        // Only adaptive or live streams of these platforms are resolved remotely
        val remoteResourceGetter: RemoteResourceGetter? = when (videoTestConfig.platform) {
            "TWITCH", "YOUTUBE", "FACEBOOK" ->
                if (videoTestConfig.quality.contains("ADAPTIVE") || videoTestConfig.quality.contains("LIVE")) {
                    // For example, quality "LIVE_720P" or "ADAPTIVE" qualifies, while "720P"
                    // leaves remote resolution off.
                    RemoteResourceGetter(
                        playerResourceFactory.connectivityInfo,
                        playerResourceFactory.httpRequester,
                        remoteUrlResponseMapper,
                        videoTestConfig,
                        remoteVideoConfig,
                        liveVideoChecker,
                        dependencyConfig,
                        playerResourceFactory.responseParser
                    )
                } else {
                    null
                }
            else -> null
        }

        // Max play time, parameters and buffer sizes are set on the player before initialisation,
        // which happens only in the start branch further down.
        videoPlayer.maxPlayTimeMs = videoConfig.maxPlayTimeMs
        videoPlayer.videoTestParameters = videoTestParameters
        // Buffer values are passed by position: default, max, for playback, and for playback after
        // rebuffer, all in milliseconds.
        videoPlayer.bufferConfig = intArrayOf(
            videoConfig.defaultBufferMs, videoConfig.maxBufferMs, videoConfig.bufferForPlaybackMs,
            videoConfig.bufferForPlaybackAfterRebufferMs
        )

        // quality override : ignoreDeviceScreenResolution
        var newAdaptiveConfig = adaptiveConfig
        // The override is a percentage chance of ignoring the device screen resolution. A roll of
        // 1..100 at or below it sets the flag, so 0 never sets it, 100 always does, and 30 sets it
        // on rolls 1..30. Values outside 0..100 keep the configured AdaptiveConfig unchanged.
        if (qualityOverride in 0..100) {
            val value: Boolean = Random().nextInt(100) + 1 <= qualityOverride
            // Every field is copied from the configured AdaptiveConfig except
            // ignoreDeviceScreenResolution.
            newAdaptiveConfig = AdaptiveConfig(
                minDurationForQualityIncreaseMs = adaptiveConfig.minDurationForQualityIncreaseMs,
                maxDurationForQualityDecreaseMs = adaptiveConfig.maxDurationForQualityDecreaseMs,
                minDurationToRetainAfterDiscardMs = adaptiveConfig.minDurationToRetainAfterDiscardMs,
                bandwidthFraction = adaptiveConfig.bandwidthFraction,
                initialBitrateEstimate = adaptiveConfig.initialBitrateEstimate,
                slidingWindowMaxWeight = adaptiveConfig.slidingWindowMaxWeight,
                bandwidthOverride = adaptiveConfig.bandwidthOverride,
                initialBitrateEstimateWifi = adaptiveConfig.initialBitrateEstimateWifi,
                initialBitrateEstimate2g = adaptiveConfig.initialBitrateEstimate2g,
                initialBitrateEstimate3g = adaptiveConfig.initialBitrateEstimate3g,
                initialBitrateEstimateLte = adaptiveConfig.initialBitrateEstimateLte,
                initialBitrateEstimate5g = adaptiveConfig.initialBitrateEstimate5g,
                initialBitrateEstimate5gSa = adaptiveConfig.initialBitrateEstimate5gSa,
                initialBitrateEstimate5gNsa = adaptiveConfig.initialBitrateEstimate5gNsa,
                initialBitrateEstimate5gMmwave = adaptiveConfig.initialBitrateEstimate5gMmwave,
                liveTargetOffsetMs = adaptiveConfig.liveTargetOffsetMs,
                liveMinOffsetMs = adaptiveConfig.liveMinOffsetMs,
                liveMaxOffsetMs = adaptiveConfig.liveMaxOffsetMs,
                ignoreDeviceScreenResolution = value,
                liveMinPlaybackSpeed = adaptiveConfig.liveMinPlaybackSpeed,
                liveMaxPlaybackSpeed = adaptiveConfig.liveMaxPlaybackSpeed
            )
        }

        videoPlayer.adaptiveConfig = newAdaptiveConfig
        // testName holds the resolved platform, and the empty URL check further down reads it back
        // as the platform.
        videoPlayer.testName = videoPlatform
        videoPlayer.testId = "EXO-PLAYER-API"
        // The holder keeps the player together with what is needed to resolve its URL; urlFormat
        // and both getters may be null.
        val playerHolder = PlayerHolder(
            videoPlayer, videoPlatform, videoResource,
            urlFormat, videoResourceGetter, maxPlayTimeMs, remoteResourceGetter
        )
        // Set before the listener is attached, because onPlayerCreated and the progress callback
        // read components.
        components = playerHolder

        // ExoPlayer based players report the created player back to this task
        val currentPlayer = components?.player
        if (currentPlayer is ExoPlayerVideoPlayer) {
            currentPlayer.playerListener = this
        }

        val player = playerHolder.player
        val resourceGetter = playerHolder.videoResourceGetter
        // A null format becomes blank, which rules out both getters and sends the raw resource to
        // the player.
        val resourceUrlFormat = playerHolder.urlFormat ?: ""
        val remoteGetter = playerHolder.remoteResourceGetter
        val resource = playerHolder.resource
        val extractionMode = videoConfig.youtubeExtractionMode
        val platform = playerHolder.platform
        // Resolution order: first the remote getter, when one exists, the format is set, and the
        // extraction mode and platform call for remote resolution; then the local extractor;
        // otherwise the configured resource as is. A null from either getter is replaced with
        // EmptyResourceGetter. For example, Twitch with quality 720P has neither getter and plays
        // its resource directly.
        val extractionResult: ExtractionResult =
            if (remoteGetter != null && resourceUrlFormat.isNotBlank() &&
                VideoPlayer.shouldResolveRemotely(extractionMode, platform)
            ) {
                remoteGetter.getResource(resource, resourceUrlFormat) ?: EmptyResourceGetter()
            } else if (resourceGetter != null && resourceUrlFormat.isNotBlank()) {
                resourceGetter.getResource(resource, resourceUrlFormat) ?: EmptyResourceGetter()
            } else {
                ExtractionResult(playerHolder.resource)
            }

        // Attached before any start or error call below, so the player's own
        // measurementListener?.onVideoStarted() call and later callbacks reach this task.
        player.measurementListener = measurementListener
        player.stopped.set(false)
        // The status comes from the extraction result and decides below which optional ExoPlayer
        // module must be present.
        val playerStatus = player.getPlayerStatus(extractionResult)
        // The DASH and HLS modules of ExoPlayer are optional dependencies: loading the class of a
        // missing one throws NoClassDefFoundError.
        val libraryAvailable = when (playerStatus) {
            PlayerStatus.DASH -> try {
                // Referring to the class forces it to load; the name itself is not used.
                DashMediaSource::class.java.name
                true
            } catch (e: NoClassDefFoundError) {
                false
            }
            PlayerStatus.HLS -> try {
                HlsMediaSource::class.java.name
                true
            } catch (e: NoClassDefFoundError) {
                false
            }
            else -> true
        }
        // Four outcomes follow: missing module, invalid extraction, no connection, or start. Every
        // branch falls through to finishLatch.await, so the failing branches depend on
        // onMeasurementInfo or onTaskFailed to release execute.
        if (!libraryAvailable) {
            // playerStatus cannot be null here, because only the DASH and HLS branches above yield
            // false. The error reads, for example, DASH_LIBRARY_UNAVAILABLE.
            player.onPlayerError(playerStatus!!.name + "_LIBRARY_UNAVAILABLE")
            player.stopPlayer()
        } else if (!extractionResult.isValid()) {
            // The error code tells whether the empty URL came from remote resolution, using the
            // same check as the resolution step.
            if (VideoPlayer.shouldResolveRemotely(player.videoTestParameters.youtubeExtractionMode, player.testName)) {
                player.onPlayerError("EMPTY_URL_RESOLVED_REMOTELY")
                player.stopPlayer()
            } else {
                player.onPlayerError("EMPTY_URL")
                player.stopPlayer()
            }
        } else {
            val connectivityInfo = player.connectivityInfo
            // Without the network state permission the device counts as offline, and the run stops
            // with NO_CONNECTION.
            val connected = if (connectivityInfo.permissionChecker.hasNetworkStatePermission()) {
                val connectivityManager = connectivityInfo.connectivityManager
                val activeNetworkInfo =
                    if (connectivityInfo.permissionChecker.hasNetworkStatePermission() && connectivityManager != null) {
                        connectivityManager.activeNetworkInfo
                    } else {
                        null
                    }
                activeNetworkInfo != null && activeNetworkInfo.isConnected
            } else {
                false
            }
            if (!connected) {
                player.onPlayerError("NO_CONNECTION")
                player.stopPlayer()
            } else {
                val url = extractionResult.url
                player.url = url
                // uptimeMillis is not affected by wall clock changes, so later durations measured
                // against this start stay monotonic.
                player.startTime = SystemClock.uptimeMillis()
                player.measurementListener?.onVideoStarted()
                val progressThread = player.progressThread
                // A progress thread is created only if none exists or the existing one is
                // interrupted; priority 10 is Thread.MAX_PRIORITY.
                if (progressThread == null || progressThread.isInterrupted) {
                    val newProgressThread = player.threadFactory.newThread(player.progressRunnable)
                    player.progressThread = newProgressThread
                    newProgressThread.priority = 10
                    newProgressThread.name = "PROGRESS-UPDATER-THREAD"
                    newProgressThread.start()
                }
                // The HTTP request runs on AsyncTask's thread pool, so it proceeds in parallel
                // with player initialisation instead of queueing on the serial default executor.
                val requestTask: AsyncTask<String, Void, Void> = HttpRequestTask(PlayerCallbacks(player))
                requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
                // The initialisation event and start time are recorded just before
                // initialisePlayer, so they mark the start of that step.
                player.addEvent("START_INITIALISATION", null)
                player.initialisationStartTime = SystemClock.uptimeMillis()
                player.initialisePlayer()
                val globalTimeout = player.videoTestParameters.globalTimeout
                // The global timeout is optional: 0 or less schedules nothing. The four timeouts
                // below are always scheduled with their configured values.
                if (globalTimeout > 0L) {
                    player.globalTimeout = globalTimeout
                    Handler(player.handlerThread.looper).post(PlayerTimeoutHandler(player))
                    player.scheduleTimeout(globalTimeout.toInt(), "GLOBAL_TIMEOUT")
                }
                val initialisationTimeout = player.videoTestParameters.initialisationTimeout
                player.initialisationTimeout = initialisationTimeout
                player.scheduleTimeout(initialisationTimeout.toInt(), "INITIALISATION_TIMEOUT")
                val bufferingTimeout = player.videoTestParameters.bufferingTimeout
                player.bufferingTimeout = bufferingTimeout
                player.scheduleTimeout(bufferingTimeout.toInt(), "BUFFERING_TIMEOUT")
                player.scheduleTimeout(player.videoTestParameters.seekingTimeout.toInt(), "SEEKING_TIMEOUT")
                val videoInfoRequestTimeout = player.videoTestParameters.videoInfoRequestTimeout
                player.videoInfoRequestTimeout = videoInfoRequestTimeout
                player.scheduleTimeout(videoInfoRequestTimeout.toInt(), "VIDEO_INFO_REQUEST_TIMEOUT")
                // Playback start is posted to the player's handler thread rather than run here.
                // When a global timeout is set, it is queued after the timeout handler posted
                // above on the same looper.
                Handler(player.handlerThread.looper).post(PlayerStartRunnable(player))
                // Network changes seen by the detector go to the player's event recorder through
                // PlayerNetworkListener.
                val networkListener = PlayerNetworkListener(player, player.eventRecorder)
                val networkDetector =
                    ContinuousNetworkDetector(player.connectivityInfo, networkListener, player.threadFactory)
                player.networkDetector = networkDetector
                networkDetector.start()
                // Service state changes are handled on the player's serviceStateLooper through the
                // player's event handler.
                val serviceStateListener = PlayerServiceStateListener(player, player.eventRecorder)
                val playerEventHandler = player.playerEventHandler
                playerEventHandler.listener = serviceStateListener
                playerEventHandler.start(player.serviceStateLooper)
                val threadFactory = player.threadFactory
                // Traffic counting starts from 0. The traffic stats thread follows the same rule
                // as the progress thread: it is created only if absent or interrupted.
                val trafficStatsThread =
                    TrafficStatsThread(TrafficStatsCounter(0), PlayerTrafficHandler(player), threadFactory)
                player.trafficStatsThread = trafficStatsThread
                val statsThread = trafficStatsThread.thread
                if (statsThread == null || statsThread.isInterrupted) {
                    val newStatsThread = threadFactory.newThread(TrafficStatsRunnable(trafficStatsThread))
                    trafficStatsThread.thread = newStatsThread
                    newStatsThread.name = "TRAFFIC-STATS-THREAD"
                    newStatsThread.start()
                }
                // Playback starts last, after all listeners, timeouts and counters are in place.
                player.play(extractionResult)
            }
        }
        // The calling thread stays here until the first of onMeasurementInfo or onTaskFailed
        // counts the latch down; an interrupt ends the wait with InterruptedException.
        finishLatch.await()
        // onTaskFailed has cleared running and reported the failure itself.
        if (running) {
            super.onFinish(taskName, startTimeMills)
            report()
        }
    }

    /**
     * The player is cleaned up and the failure reported before the latch is released, so execute()
     * resumes only afterwards, and running is cleared first, so execute() does not report again.
     */
    override fun onTaskFailed(taskName: String, startTimeMills: Long) {
        super.onTaskFailed(taskName, startTimeMills)
        components?.player?.cleanUp()
        report()
        finishLatch.countDown()
    }

    /**
     * Builds the run's report from measurementResult. If it is null, an error with lastError goes
     * to the reporter and the failure goes through BaseTask; otherwise the full result is sent.
     * Called from execute after a normal finish and from onTaskFailed.
     */
    fun report() {
        // Detaching the listener first means callbacks arriving from the player after this point
        // cannot reach measurementResult or lastError through it.
        components?.player?.measurementListener = null
        val lastRunOutcome = measurementResult
        // lastError is "unknown" here unless onVideoError delivered a string during this run.
        if (lastRunOutcome == null) {
            resultReporter?.onTestError(testType, lastError)
            return super.reportFailure(taskName(), startTime)
        }
        // Progress reports use the basic event type, while the final result adds every measured
        // field plus ExoPlayer, DASH and HLS availability and versions. Start and end buffer are
        // converted from seconds to milliseconds, so 2.5 becomes 2500.0.
        val testEventsWithDetails = TestEvents.TestEventsWithDetails(
            duration = elapsedTime(),
            id = startTime,
            name = taskName(),
            type = testType,
            resultName = resultName,
            measureTime = dateTimeRepository.getCurrentDateTime(),
            timeToFirstFrame = lastRunOutcome.timeToFirstFrame,
            bufferingTime = lastRunOutcome.bufferingTime,
            bufferingCount = lastRunOutcome.bufferingCount,
            seekingTime = lastRunOutcome.seekingTime,
            seekingCount = lastRunOutcome.seekingCount,
            playingTime = lastRunOutcome.playingTime,
            events = lastRunOutcome.events,
            trafficEvents = lastRunOutcome.trafficEvents,
            platform = lastRunOutcome.platform,
            networkInterface = lastRunOutcome.`interface`,
            resource = lastRunOutcome.resource,
            testDuration = lastRunOutcome.testDuration,
            isComplete = lastRunOutcome.isComplete,
            requestedQuality = lastRunOutcome.requestedQuality,
            isAdaptive = lastRunOutcome.isAdaptive,
            host = lastRunOutcome.host,
            ip = lastRunOutcome.ip,
            downloadedBytes = lastRunOutcome.downloadedBytes,
            downloadDuration = lastRunOutcome.downloadDuration,
            mime = lastRunOutcome.mime,
            videoWidth = lastRunOutcome.videoWidth,
            videoHeight = lastRunOutcome.videoHeight,
            codec = lastRunOutcome.codec,
            videoBitrate = lastRunOutcome.videoBitrate,
            frameRate = lastRunOutcome.frameRate,
            startBufferMs = lastRunOutcome.startBufferSeconds * 1000.0,
            bufferRatio = lastRunOutcome.bufferRatio,
            endBufferMs = lastRunOutcome.endBufferSeconds * 1000.0,
            droppedFrames = lastRunOutcome.droppedFrames,
            renderedFrames = lastRunOutcome.renderedFrames,
            qualitySwitches = lastRunOutcome.qualitySwitches,
            bufferingUpdatesEvents = lastRunOutcome.bufferingUpdatesEvents,
            retries = lastRunOutcome.retries,
            stallTime = lastRunOutcome.stallTime,
            screenInfo = lastRunOutcome.screenInfo,
            exoPlayerVersion = dependencyVersion.getVersion(ExoPlayerType.EXOPLAYER),
            dashAvailable = dependenciesChecker.isClassAvailable(ExoPlayerType.EXOPLAYER_DASH),
            dashVersion = exoPlayerVersionChecker.getDashVersion(),
            hlsAvailable = dependenciesChecker.isClassAvailable(ExoPlayerType.EXOPLAYER_HLS),
            hlsVersion = exoPlayerVersionChecker.getHlsVersion(),
            isLive = lastRunOutcome.isLive
        )
        // Host and IP are stored under startTime.
        sharedJobDataRepository.storeHost(lastRunOutcome.host, startTime)
        sharedJobDataRepository.storeIp(lastRunOutcome.ip, startTime)
        // With no reporter the result is not sent, though host and IP are still stored above.
        if (resultReporter != null) {
            resultReporter!!.onTestResult(testType, testEventsWithDetails)
        }
    }

    override fun onPlayerCreated(player: ExoPlayer) {
        val videoPlayer = components?.player
        if (videoPlayer is ExoPlayerVideoPlayer) {
        }
    }

    /**
     * Written by onMeasurementInfo and read by report; null until a measurement arrives in the
     * current run.
     */
    private var measurementResult: MeasurementResult? = null
    /**
     * Only three callbacks act: position updates become progress reports, errors are kept in
     * lastError, and measurement info ends the run. The others do nothing.
     */
    private val measurementListener = object : VideoMeasurementListener {
        override fun onVideoPositionUpdate(pos: Long) {
            // Updates are dropped once the task is no longer running or when no reporter is set.
            if (!running) return
            val result = resultReporter ?: return
            // The position goes into the weight field and the holder's maxPlayTimeMs into
            // noOfBytesReceived, or 0 when no holder exists.
            result.onTestProgress(
                testType,
                TestEvents.TestEventsBasic(
                    duration = elapsedTime(),
                    id = startTime,
                    name = taskName(),
                    type = TestType.VIDEO.name,
                    resultName = resultName,
                    measureTime = dateTimeRepository.getCurrentDateTime(),
                    weight = pos,
                    noOfBytesReceived = components?.maxPlayTimeMs ?: 0L
                )
            )
        }

        override fun onVideoBuffering() {
        }

        override fun onVideoSeeking() {
        }

        override fun onVideoError(error: String) {
            // Only the latest error is kept; report uses it when no measurement result exists.
            lastError = error
        }

        override fun onVideoReady() {
        }

        override fun onVideoEnded() {
        }

        override fun onVideoStopped() {
        }

        override fun onVideoPaused() {
        }

        override fun onVideoStarted() {
        }

        override fun onCustomEvent(customEvent: CustomEvent) {
        }

        override fun onMeasurementInfo(measurementInfo: VideoMeasurementInfo) {
            // The result is stored before the countdown because execute calls report right after
            // await returns, and report reads measurementResult.
            measurementResult = videoMeasurementResultMapper.map(measurementInfo)
            finishLatch.countDown()
        }
    }
    /**
     * Count of one: the first of onMeasurementInfo or onTaskFailed releases execute(); later
     * countDown calls have no effect. Each run starts with a new one.
     */
    @Volatile
    private var finishLatch = CountDownLatch(1)
    /**
     * Reset to "unknown" at the start of each execute, so an error from one run is never reported
     * for the next.
     */
    private var lastError = "unknown"

}
