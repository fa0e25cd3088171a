/*
 * initialise hands the API key to the service locator's task state, has the config repository
 * store the SDK version, registers the network callback, and only then marks the SDK initialised.
 */
package ua

import android.app.Application
import com.raltatia.sdk.framework.TUCellConnectivityManagerCompat34
import i8.AppServiceLocator

/**
 * Starts the SDK in the app's service locator: keeps the API key and the SDK version, and follows
 * cellular connection changes.
 */
object SdkInitialiser {
    var initialised = false
        private set

    /**
     * Nothing stops a second call, and each call runs every step again.
     */
    fun initialise(application: Application, apiKey: String) {
        val serviceLocator = AppServiceLocator.instance
        serviceLocator.getTaskState().setApiKey(apiKey)
        serviceLocator.getConfigRepository().storeSdkVersion()
        TUCellConnectivityManagerCompat34.initializeAndRegisterNetworkCallback(application)
        // Set last, so if any earlier step throws, initialised stays false.
        initialised = true
    }
}
