/*
 * Turns the raw timings and counters the player collected into one MeasurementResult. It derives
 * the playing time, the time to first frame, the test duration, the initial buffering and the
 * buffer ratio, and copies the other fields across. A missing format gives -1 for its sizes and
 * rates. No result is made when the start time or the first-frame time is unset.
 */
package mapper

import videoplayer.MeasurementResult
import videoplayer.VideoMeasurementInfo

/**
 * Turns what the player collected into the reported measurement.
 */
class VideoMeasurementResultMapper {

    /**
     * Null when no frame was rendered: there is no playback to report, only the error.
     */
    fun map(info: VideoMeasurementInfo): MeasurementResult? {
        // A time below zero counts as unset; the durations below all subtract from these two, so
        // the method reports nothing.
        if (info.firstFrameTime < 0 || info.startTime < 0) {
            return null
        }
        // Example: end 10000, first frame 1000, buffering 1500 and seeking 500 give 7000 ms of
        // playing. If buffering and seeking exceed the window, the result is clamped to 0 rather
        // than going negative.
        val playingTime = maxOf(0L, info.endTime - info.firstFrameTime - info.bufferingTime - info.seekingTime)
        // The denominator of bufferRatio: with the example above it is 8500, so the ratio is 1500
        // / 8500 ≈ 0.18. When it is 0, the ratio is 0.0 rather than a division by zero.
        val stalledAndPlaying = playingTime + info.bufferingTime
        // The format may be null; then mime and codec are null, and width, height, bitrate and
        // frame rate are -1.
        val format = info.format
        return MeasurementResult(
            timeToFirstFrame = info.firstFrameTime - info.startTime,
            bufferingTime = info.bufferingTime,
            bufferingCount = info.bufferingCount,
            seekingTime = info.seekingTime,
            seekingCount = info.seekingCount,
            playingTime = playingTime,
            events = info.events,
            trafficEvents = info.trafficEvents.toString(),
            platform = info.platform,
            `interface` = info.networkInterface,
            resource = info.resource,
            testDuration = info.endTime - info.startTime,
            isComplete = info.complete,
            requestedQuality = info.quality,
            isAdaptive = info.isAdaptive,
            host = info.host,
            ip = info.ip,
            downloadedBytes = info.downloadedBytes,
            downloadDuration = info.downloadDuration,
            mime = format?.sampleMimeType,
            videoWidth = format?.width ?: -1,
            videoHeight = format?.height ?: -1,
            codec = format?.codecs,
            videoBitrate = format?.bitrate ?: -1,
            frameRate = format?.frameRate ?: -1f,
            // The initial buffering: from the start until the player was first ready.
            startBufferSeconds = if (info.readyTime < 0) 0.0 else (info.readyTime - info.startTime) / 1000.0,
            bufferRatio = if (stalledAndPlaying == 0L) 0.0 else info.bufferingTime.toDouble() / stalledAndPlaying,
            endBufferSeconds = info.endBufferMs / 1000.0,
            droppedFrames = info.droppedFrames,
            renderedFrames = info.renderedFrames,
            qualitySwitches = info.qualitySwitches,
            bufferingUpdatesEvents = info.bufferingUpdatesEvents.toString(),
            retries = info.retries,
            stallTime = info.stallTime,
            screenInfo = info.screenInfo,
            isLive = info.isLive
        )
    }
}
