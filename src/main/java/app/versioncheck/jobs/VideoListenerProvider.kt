package app.versioncheck.jobs

import com.google.android.exoplayer2.video.VideoListener
import video.OnRenderedFirstFrameCallback

/**
 * Provides a video listener for the first rendered frame, chosen by the ExoPlayer version.
 */
class VideoListenerProvider(val exoPlayerVersionChecker: ExoPlayerVersionChecker) {

    /**
     * The return type is Any because the two branches build different listener types. Callers must
     * handle the object according to the same version check.
     */
    fun createVideoListener(onRenderedFirstFrameCallback: OnRenderedFirstFrameCallback): Any {
        return if (exoPlayerVersionChecker.isNewerVersion()) {
            wrapVideoListener(onRenderedFirstFrameCallback)
        } else {
            FirstFrameVideoListener(onRenderedFirstFrameCallback)
        }
    }

    companion object {
        /**
         * This is static so Java callers can wrap a callback without a provider.
         */
        @JvmStatic
        fun wrapVideoListener(callback: OnRenderedFirstFrameCallback): VideoListener {
            return WrappedVideoListener(callback)
        }
    }
}

// The video test's name for it.
typealias ExoPlayerVideoListenerFactory = VideoListenerProvider
