/*
 * A fun interface, so a Kotlin lambda can be passed wherever one is needed.
 */
package video

/**
 * Told when the player renders the first video frame.
 */
fun interface OnRenderedFirstFrameCallback {
    fun onRenderedFirstFrame()
}
