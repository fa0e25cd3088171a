/*
 * Reverses DisableCollectionCommand: marks storage as enabled, sets up subscriptions, registers
 * the network callback, starts phone state listeners, and only then schedules jobs and asks for a
 * config fetch.
 */
package commands

import app.data.store.ConfigRepositoryImpl
import app.data.store.StorageRepositoryImpl
import com.raltatia.sdk.framework.TUCellConnectivityManagerCompat34
import i8.ServiceLocator
import ja.Command

class EnableCollectionCommand(
    private val serviceLocator: ServiceLocator
) : Command {
    override fun run() = with(serviceLocator) {
        // Config is read before anything changes, so jobs are scheduled from the config held on
        // entry, not from anything fetchConfig below brings in.
        val config = (getConfigRepository() as ConfigRepositoryImpl).getCurrentConfig()

        (getStorageRepository() as StorageRepositoryImpl).onCollectionEnabled()

        getSubscriptionManager().setupAll()
        // Registered again after a disable released it.
        TUCellConnectivityManagerCompat34.initializeAndRegisterNetworkCallback(getApplication())

        getPhoneStateRepositories().forEach { phoneStateRepository ->
            phoneStateRepository.initialiseListeners()
        }

        getJobScheduler().scheduleJobs(config)
        getConfigUpdater().fetchConfig()
    }
}
