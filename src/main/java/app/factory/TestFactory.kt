package app.factory

import android.content.Context
import detection.ScreenStateDetector
import detection.TelephonyScreenStateDetectorFactory
import device.ConnectivityInfo
import playback.ScheduledExecutorServiceFactory
import videoplayer.PlayerResourceFactory

/**
 * Makes what the tests need.
 */
open class TestFactory(val context: Context) {

    val connectivityInfo by lazy { ConnectivityInfo(context) }
    val screenStateDetector by lazy { ScreenStateDetector(context) }
    val telephonyScreenStateDetectorFactory by lazy { TelephonyScreenStateDetectorFactory(context) }
    val scheduledExecutorServiceFactory by lazy { ScheduledExecutorServiceFactory() }
    val playerResourceFactory by lazy { PlayerResourceFactory(connectivityInfo) }

    // network.ThreadTrafficTagger and location.request.LocationUpdateRequester: their files do
    // not compile yet in this branch (issues 12 and 11), so they are held untyped.
    var threadTrafficTagger: Any? = null
    var locationUpdateRequester: Any? = null
}
