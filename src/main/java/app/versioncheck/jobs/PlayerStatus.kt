/*
 * Two values, one for each optional streaming module the checker looks for.
 */
package app.versioncheck.jobs

/**
 * The ExoPlayer module a stream needs beyond the core.
 */
enum class PlayerStatus {
    DASH,
    HLS
}
