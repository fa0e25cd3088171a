/*
 * Turns collection off: marks storage as disabled, pauses tasks as an API disable, stops all
 * subscriptions, releases the static network callback and the device repository, then releases
 * listeners on every phone state repository.
 */
package commands

import app.data.store.DeviceRepositoryImpl
import app.data.store.StorageRepositoryImpl
import com.raltatia.sdk.framework.TUCellConnectivityManagerCompat34
import i8.ServiceLocator
import ja.Command

class DisableCollectionCommand(
    private val serviceLocator: ServiceLocator
) : Command {
    override fun run() = with(serviceLocator) {
        (getStorageRepository() as StorageRepositoryImpl).onCollectionDisabled()

        getTaskManager().pause(isApiDisable = true)

        getSubscriptionManager().stopAll()
        // Static release; EnableCollectionCommand registers the callback again.
        TUCellConnectivityManagerCompat34.releaseNetworkCallback()

        (getDeviceRepository() as DeviceRepositoryImpl).release()

        getPhoneStateRepositories().forEach { phoneStateRepository ->
            phoneStateRepository.releaseListeners()
        }
    }
}
