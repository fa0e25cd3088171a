package videoplayer

/**
 * The measurement of one video test, in the form it is reported. Durations are in ms.
 */
class MeasurementResult(
    val timeToFirstFrame: Long,
    val bufferingTime: Long,
    val bufferingCount: Int,
    val seekingTime: Long,
    val seekingCount: Int,
    val playingTime: Long,
    val events: String,
    val trafficEvents: String,
    val platform: String,
    val `interface`: String,
    val resource: String,
    val testDuration: Long,
    val isComplete: Boolean,
    val requestedQuality: String,
    val isAdaptive: Boolean,
    val host: String?,
    val ip: String?,
    val downloadedBytes: Long,
    val downloadDuration: Long,
    val mime: String?,
    val videoWidth: Int,
    val videoHeight: Int,
    val codec: String?,
    val videoBitrate: Int,
    val frameRate: Float,
    val startBufferSeconds: Double,
    val bufferRatio: Double,
    val endBufferSeconds: Double,
    val droppedFrames: Int,
    val renderedFrames: Int,
    val qualitySwitches: Int,
    val bufferingUpdatesEvents: String,
    val retries: Int,
    val stallTime: Long,
    val screenInfo: String,
    val isLive: Boolean
)
