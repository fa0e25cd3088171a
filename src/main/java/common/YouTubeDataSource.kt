/*
 * Any URL containing the HLS playlist extension anywhere counts as live.
 */
package common

import datasource.ExoPlayerDataSource

/**
 * YouTube plays live streams over HLS.
 */
open class YouTubeDataSource : ExoPlayerDataSource {

    override fun isLive(url: String): Boolean = url.contains(".m3u8")
}
