/*
 * A sealed hierarchy, so a when over TestEvents can cover both kinds without an else branch. Every
 * event carries the six abstract values. TestEventsBasic adds a weight and a received byte count,
 * while TestEventsWithDetails adds the full playback record.
 */
package testevents

/**
 * What a test reports: its progress, and its final result with the details of the measurement.
 */
sealed class TestEvents {

    abstract val duration: Long
    abstract val id: Long
    abstract val name: String
    abstract val type: String
    abstract val resultName: String
    abstract val measureTime: Long

    /**
     * A plain class, not a data class: equality and toString come from Any, so two events holding
     * the same values are not equal.
     */
    class TestEventsBasic(
        override val duration: Long,
        override val id: Long,
        override val name: String,
        override val type: String,
        override val resultName: String,
        override val measureTime: Long,
        val weight: Long,
        val noOfBytesReceived: Long
    ) : TestEvents()

    /**
     * host, ip, mime, codec and the library version fields may be null, and the rest are non-null.
     * Several fields share names with the playback fields ExoPlayerVideoPlayer keeps in info, such
     * as bufferingCount, seekingTime, stallTime, droppedFrames and qualitySwitches. Equality, as
     * in TestEventsBasic, is by identity.
     */
    class TestEventsWithDetails(
        override val duration: Long,
        override val id: Long,
        override val name: String,
        override val type: String,
        override val resultName: String,
        override val measureTime: Long,
        val timeToFirstFrame: Long,
        val bufferingTime: Long,
        val bufferingCount: Int,
        val seekingTime: Long,
        val seekingCount: Int,
        val playingTime: Long,
        val events: String,
        val trafficEvents: String,
        val platform: String,
        val networkInterface: String,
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
        val startBufferMs: Double,
        val bufferRatio: Double,
        val endBufferMs: Double,
        val droppedFrames: Int,
        val renderedFrames: Int,
        val qualitySwitches: Int,
        val bufferingUpdatesEvents: String,
        val retries: Int,
        val stallTime: Long,
        val screenInfo: String,
        val exoPlayerVersion: String?,
        val dashAvailable: Boolean,
        val dashVersion: String?,
        val hlsAvailable: Boolean,
        val hlsVersion: String?,
        val isLive: Boolean
    ) : TestEvents()
}
