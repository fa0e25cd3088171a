/*
 * Builds a new ServiceStateDetector on every call, each over the stored context and the given
 * screen-state detector.
 */
package detection

import android.content.Context

/**
 * Makes the service-state detectors, each telling the screen state with the service state.
 */
class TelephonyScreenStateDetectorFactory(private val context: Context) {

    fun provide(screenStateDetector: ScreenStateDetector): ServiceStateDetector =
        ServiceStateDetector(context, screenStateDetector)
}
