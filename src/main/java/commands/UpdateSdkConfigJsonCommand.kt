/*
 * Passes the raw config JSON string unchanged to the config updater's setConfigJson.
 */
package commands

import i8.ServiceLocator
import ja.Command

data class UpdateSdkConfigJsonCommand(
    private val serviceLocator: ServiceLocator,
    private val configJson: String
) : Command {
    override fun run() = with(serviceLocator) {
        getConfigUpdater().setConfigJson(configJson)
    }
}
