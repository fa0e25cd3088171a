/*
 * Decides liveness from the URL text alone, without making a request.
 */
package twitch

import datasource.ExoPlayerDataSource

/**
 * Twitch serves channels live; only its past broadcasts (VODs) are not.
 */
class TwitchDataSource : ExoPlayerDataSource {

    /**
     * A URL containing "/vod/" gives false, and any URL without it gives true.
     */
    override fun isLive(url: String): Boolean = !url.contains("/vod/")
}
