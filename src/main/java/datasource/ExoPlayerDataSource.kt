/*
 * Lets a stream check decide liveness from a URL.
 */
package datasource

/**
 * Tells whether a resolved stream of a platform is live.
 */
interface ExoPlayerDataSource {
    fun isLive(url: String): Boolean
}
