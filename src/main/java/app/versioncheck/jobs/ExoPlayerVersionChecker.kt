/*
 * Answers from the linked ExoPlayer's version constants, and for the optional modules by whether
 * one of the module's classes can be loaded.
 */
package app.versioncheck.jobs

import com.google.android.exoplayer2.ExoPlayerLibraryInfo

/**
 * Tells which ExoPlayer API the app was built with, and the versions of its optional modules.
 */
open class ExoPlayerVersionChecker {

    /**
     * ExoPlayer 2.14.0 brought Player.Listener, which takes the video callbacks.
     */
    open fun isNewerVersion(): Boolean = ExoPlayerLibraryInfo.VERSION_INT >= 2014000

    fun getDashVersion(): String? = moduleVersion("com.google.android.exoplayer2.source.dash.DashMediaSource")

    fun getHlsVersion(): String? = moduleVersion("com.google.android.exoplayer2.source.hls.HlsMediaSource")

    /**
     * A module ships with the version of the core; null when it is not in the app.
     */
    private fun moduleVersion(className: String): String? = try {
        // Loading the class is the whole test: a found class yields the core's version string, and
        // a missing one yields null.
        Class.forName(className)
        ExoPlayerLibraryInfo.VERSION
    } catch (e: ClassNotFoundException) {
        null
    }
}
