package remoteresource

/**
 * What a remote resolution asks for: the platform, quality and resource of the video.
 */
class VideoTestConfig(val platform: String, val quality: String, val resource: String)
