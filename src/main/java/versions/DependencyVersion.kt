package versions

import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import dependencies.DependenciesChecker

/**
 * The versions of the optional libraries the app was built with.
 */
class DependencyVersion(private val dependenciesChecker: DependenciesChecker) {

    /**
     * ExoPlayer's modules share the core's version; null when the module is not in the app.
     */
    fun getVersion(type: ExoPlayerType): String? =
        if (dependenciesChecker.isClassAvailable(type)) ExoPlayerLibraryInfo.VERSION else null
}
