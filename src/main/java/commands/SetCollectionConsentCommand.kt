/*
 * Records consent in the consent repository first, then runs EnableCollectionCommand when consent
 * is given or DisableCollectionCommand otherwise, using the same service locator.
 */
package commands

import i8.ServiceLocator
import ja.Command

data class SetCollectionConsentCommand(
    private val serviceLocator: ServiceLocator,
    private val consentGiven: Boolean
) : Command {

    override fun run() = with(serviceLocator) {
        "Set collection consent to " + consentGiven
        getConsentRepository().setConsentGiven(consentGiven)

        if (consentGiven) {
            EnableCollectionCommand(this).run()
        } else {
            DisableCollectionCommand(this).run()
        }
    }
}
