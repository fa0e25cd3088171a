/*
 * Passes the given visibility flag to the app visibility repository's setAppVisible.
 */
package commands

import i8.ServiceLocator
import ja.Command

data class SetAppVisibilityCommand(
    private val serviceLocator: ServiceLocator,
    private val appVisible: Boolean
) : Command {

    override fun run() = with(serviceLocator) {
        "Set App is visible to " + appVisible
        appVisibilityRepository.setAppVisible(appVisible)
    }
}
