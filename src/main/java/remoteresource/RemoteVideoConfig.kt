package remoteresource

/**
 * The server that resolves video URLs for the app.
 */
class RemoteVideoConfig(val url: String)
