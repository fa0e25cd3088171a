package videotest

import media.StreamType

/**
 * The settings of one video test run, from its binding and the video config.
 */
class VideoTestParameters(
    val weight: Int,
    val platform: String,
    val resource: String,
    val quality: String,
    val maxPlayTimeMs: Long,
    val globalTimeout: Long,
    val initialisationTimeout: Long,
    val bufferingTimeout: Long,
    val seekingTimeout: Long,
    val videoInfoRequestTimeout: Long,
    val isLiveTest: Boolean,
    val youtubeExtractionMode: Int,
    val formatPreference: StreamType?,
    val qualityOverride: Int
)
