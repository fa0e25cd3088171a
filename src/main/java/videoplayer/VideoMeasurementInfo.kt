/*
 * A mutable record that VideoPlayer and its subclass fill while a test runs. Times use -1 for
 * events that have not happened, while counters and durations start at 0. events stays "[]" until
 * stopPlayer swaps in the recorder's output. trafficEvents is appended to under a lock on this
 * object.
 */
package videoplayer

import com.google.android.exoplayer2.Format
import org.json.JSONArray

/**
 * What a player collects while it plays. Times are SystemClock.uptimeMillis() values, -1 until
 * they happen.
 */
class VideoMeasurementInfo {
    var platform = ""
    var resource = ""
    var quality = ""
    var isLive = false
    var isAdaptive = false
    var networkInterface = ""
    var screenInfo = ""
    var startTime = -1L
    var readyTime = -1L
    var firstFrameTime = -1L
    var endTime = -1L
    var bufferingTime = 0L
    var bufferingCount = 0
    var stallTime = 0L
    var seekingTime = 0L
    var seekingCount = 0
    var events = "[]"
    val trafficEvents = JSONArray()
    val bufferingUpdatesEvents = JSONArray()
    var host: String? = null
    var ip: String? = null
    var downloadedBytes = 0L
    var downloadDuration = 0L
    var format: Format? = null
    var endBufferMs = 0L
    var droppedFrames = 0
    var renderedFrames = 0
    var qualitySwitches = 0
    var retries = 0
    var complete = false
    var error: String? = null
}
