/*
 * Checks for an optional library by loading the class named by the ExoPlayerType; a missing class
 * means the library is absent.
 */
package dependencies

import versions.ExoPlayerType

/**
 * Tells which optional libraries are in the app.
 */
class DependenciesChecker {

    fun isClassAvailable(type: ExoPlayerType): Boolean = try {
        Class.forName(type.className)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
