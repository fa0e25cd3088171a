package videotest

import config.AdaptiveConfig
import config.ResourceOptions
import media.StreamType
import remoteresource.RemoteVideoConfig

/**
 * The video test's settings: the bindings to pick from, the timeouts in ms, the buffer sizes, and
 * how YouTube streams are extracted (the url format, pattern and player URL of the extractors).
 */
class VideoConfig(
    val bindings: List<VideoBinding>,
    val adaptiveConfig: AdaptiveConfig,
    val maxPlayTimeMs: Long,
    val globalTimeout: Long,
    val initialisationTimeout: Long,
    val bufferingTimeout: Long,
    val seekingTimeout: Long,
    val videoInfoRequestTimeout: Long,
    val isLiveTest: Boolean,
    val defaultBufferMs: Int,
    val maxBufferMs: Int,
    val bufferForPlaybackMs: Int,
    val bufferForPlaybackAfterRebufferMs: Int,
    val youtubeExtractionMode: Int,
    val youtubeUrlFormat: String?,
    val youtubeService: String,
    val youtubeRegex: String,
    val youtubePlayerConfig: String,
    val resourceOptions: ResourceOptions?,
    val remoteResourceConfig: RemoteVideoConfig?
)

/**
 * One video to test, picked with a chance of weight percent.
 */
class VideoBinding(
    val weight: Int,
    val platform: String,
    val resource: String,
    val quality: String,
    val formatPreference: StreamType?,
    val qualityOverride: Int
)
