package app.job

/**
 * The video data ResultStore keeps under ResultKey.VIDEO.
 */
class VideoInfo
