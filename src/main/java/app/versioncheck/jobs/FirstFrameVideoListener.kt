/*
 * Passes the player's first-rendered-frame event straight to the callback, for players that take a
 * VideoListener rather than a Player.Listener.
 */
package app.versioncheck.jobs

import com.google.android.exoplayer2.video.VideoListener
import video.OnRenderedFirstFrameCallback

/**
 * The first-frame callback as a plain VideoListener, for ExoPlayer versions without Player.Listener.
 */
class FirstFrameVideoListener(private val callback: OnRenderedFirstFrameCallback) : VideoListener {

    override fun onRenderedFirstFrame() = callback.onRenderedFirstFrame()
}
