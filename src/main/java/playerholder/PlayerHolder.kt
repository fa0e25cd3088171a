package playerholder

import media.ExtractorBase
import remoteresource.RemoteResourceGetter
import videoplayer.VideoPlayer

/**
 * The player of a video test with what it plays and the getters that resolve it.
 */
class PlayerHolder(
    val player: VideoPlayer,
    val platform: String,
    val resource: String,
    val urlFormat: String?,
    val videoResourceGetter: ExtractorBase?,
    val maxPlayTimeMs: Long,
    val remoteResourceGetter: RemoteResourceGetter?
)
