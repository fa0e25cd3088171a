/*
 * Builds the helpers tests run with from a Context and two shared collaborators. Each helper is
 * created lazily on first read and then reused. Reading playerResourceFactory first also creates
 * connectivityInfo, which it is built with. createSpeedTestRunner, by contrast, makes a new runner
 * on every call and shares the traffic tagger.
 */
package app.factory

import android.content.Context
import config.ServerResponseTestConfig
import detection.ScreenStateDetector
import detection.TelephonyScreenStateDetectorFactory
import device.ConnectivityInfo
import network.ThreadTrafficTagger
import playback.ScheduledExecutorServiceFactory
import repository.LocationRepository
import throughputtest.SpeedTestRunner
import videoplayer.PlayerResourceFactory
import java.util.concurrent.Executors
import location.request.LocationUpdateRequester

/**
 * What the tests are built with. locationUpdateRequester makes the upload tests' threads.
 */
open class TestFactory(
    val context: Context,
    val threadTrafficTagger: ThreadTrafficTagger,
    val locationUpdateRequester: LocationUpdateRequester
) {
    /**
     * Kotlin's default lazy is synchronized, so concurrent first reads still create one instance.
     */
    val connectivityInfo by lazy { ConnectivityInfo(context) }
    val screenStateDetector by lazy { ScreenStateDetector(context) }
    val telephonyScreenStateDetectorFactory by lazy { TelephonyScreenStateDetectorFactory(context) }
    val scheduledExecutorServiceFactory by lazy { ScheduledExecutorServiceFactory() }
    val playerResourceFactory by lazy { PlayerResourceFactory(connectivityInfo) }

    fun createSpeedTestRunner(config: ServerResponseTestConfig, locationRepository: LocationRepository) =
        SpeedTestRunner(config, locationRepository, threadTrafficTagger, Executors.defaultThreadFactory())
}
