/*
 * Valid only when both the video URL and the audio URL are non-empty.
 */
package media

/**
 * A video-only stream with its separate audio stream; both are played together.
 */
class PairResult(videoUrl: String?, @JvmField val audioUrl: String?) : ExtractionResult(videoUrl) {

    override fun isValid(): Boolean = super.isValid() && !audioUrl.isNullOrEmpty()
}
