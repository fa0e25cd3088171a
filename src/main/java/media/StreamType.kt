/*
 * A binding chooses between just these two formats, DASH and HLS.
 */
package media

/**
 * The stream format a video binding prefers over the quality it names.
 */
enum class StreamType {
    DASH,
    HLS
}
