/*
 * When config is enabled, migrates the legacy database, then initialises the SDK if consent is
 * given and a stored API key exists.
 */
package commands

import app.data.store.ConsentRepositoryImpl
import i8.ServiceLocator
import ja.Command

class MigrateLegacyDatabaseCommand(
    private val serviceLocator: ServiceLocator
) : Command {
    override fun run() = with(serviceLocator) {
        if (getConfig().enabled) {

            databaseMigrator.migrateFromLegacyDatabase()

            val taskState = this.getTaskState()
            val consentGiven = (this.getConsentRepository() as ConsentRepositoryImpl).isConsentGiven()
            val apiKey = taskState.getApiKey()
            // Without consent or with a null key, the migration still happens but initialisation
            // is skipped.
            if (consentGiven && apiKey != null) {
                InitialiseSdkCommand(this, apiKey).run()
            }
        }
    }
}
