/*
 * Playback state changes arrive one call at a time; stopPlayer makes onVideoStopped and then
 * onMeasurementInfo the last two calls.
 */
package videoplayer

/**
 * Told what a video player does, and finally what it measured.
 */
interface VideoMeasurementListener {
    fun onVideoPositionUpdate(pos: Long)
    fun onVideoBuffering()
    fun onVideoSeeking()
    fun onVideoError(error: String)
    fun onVideoReady()
    fun onVideoEnded()
    fun onVideoStopped()
    fun onVideoPaused()
    fun onVideoStarted()
    fun onCustomEvent(customEvent: CustomEvent)
    /**
     * Receives the same info object the player filled, on the player thread.
     */
    fun onMeasurementInfo(measurementInfo: VideoMeasurementInfo)
}

/**
 * An event of the test beyond the player's own, with what goes with it.
 */
class CustomEvent(val name: String, val extra: Any?)
