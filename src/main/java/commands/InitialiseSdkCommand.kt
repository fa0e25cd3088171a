/*
 * Initialises the SDK with the locator's application and the given API key;
 * MigrateLegacyDatabaseCommand runs it after migrating when consent and a key exist.
 */
package commands

import i8.ServiceLocator
import ja.Command
import ua.DeviceIdProvider
import ua.SdkInitialiser

data class InitialiseSdkCommand(
    private val serviceLocator: ServiceLocator,
    private val apiKey: String
) : Command {
    override fun run() = with(serviceLocator) {
        val application = getApplication()

        "DEVICE_ID_TIME: " + DeviceIdProvider.getDeviceIdTime(application)

        SdkInitialiser.initialised
        SdkInitialiser.initialise(application, apiKey)
    }
}
