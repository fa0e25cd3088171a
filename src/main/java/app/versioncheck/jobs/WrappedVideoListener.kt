/*
 * Forwards only the first-rendered-frame event to the callback; every other Player.Listener event
 * keeps its empty default.
 */
package app.versioncheck.jobs

import com.google.android.exoplayer2.Player
import video.OnRenderedFirstFrameCallback

/**
 * The first-frame callback as a Player.Listener, which newer ExoPlayer versions take.
 */
class WrappedVideoListener(private val callback: OnRenderedFirstFrameCallback) : Player.Listener {

    override fun onRenderedFirstFrame() = callback.onRenderedFirstFrame()
}
