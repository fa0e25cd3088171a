/*
 * DependencyVersion checks each entry through DependenciesChecker.isClassAvailable, so className
 * must be the library's exact fully qualified class name.
 */
package versions

/**
 * ExoPlayer's modules, each by a class only it has.
 */
enum class ExoPlayerType(val className: String) {
    EXOPLAYER("com.google.android.exoplayer2.ExoPlayer"),
    EXOPLAYER_DASH("com.google.android.exoplayer2.source.dash.DashMediaSource"),
    EXOPLAYER_HLS("com.google.android.exoplayer2.source.hls.HlsMediaSource")
}
