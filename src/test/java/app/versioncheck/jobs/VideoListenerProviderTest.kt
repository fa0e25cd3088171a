/*
 * Checks that VideoListenerProvider picks the listener class from
 * ExoPlayerVersionChecker.isNewerVersion. The newer path gives a WrappedVideoListener that is also
 * a Player.Listener; the older path gives a FirstFrameVideoListener that is not. Both call the
 * callback on the first rendered frame, so the counter ends at 2.
 */
package app.versioncheck.jobs

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.video.VideoListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VideoListenerProviderTest {

    @Test
    fun givesListenerByVersionThatCallsBackOnFirstFrame() {
        var frames = 0
        val newer = VideoListenerProvider(ExoPlayerVersionChecker()).createVideoListener { frames++ }
        // ExoPlayer 2.14.2 takes a Player.Listener.
        assertTrue(newer is WrappedVideoListener && newer is Player.Listener)
        (newer as VideoListener).onRenderedFirstFrame()
        // Overriding isNewerVersion forces the older branch without changing the player library.
        val older = VideoListenerProvider(object : ExoPlayerVersionChecker() {
            override fun isNewerVersion() = false
        }).createVideoListener { frames++ }
        assertTrue(older is FirstFrameVideoListener)
        assertFalse(older is Player.Listener)
        (older as VideoListener).onRenderedFirstFrame()
        assertEquals(2, frames)
    }
}
