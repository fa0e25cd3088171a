/*
 * Sets up the process once: the service locator is published as the shared instance before
 * anything else runs, the upgrade receiver is registered, and only then is the SDK initialised and
 * given the consent flag.
 */
package meteor.test.and.grade.internet.connection.speed

import android.app.Application
import commands.InitialiseSdkCommand
import commands.SetCollectionConsentCommand
import i8.AppServiceLocator
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver

/**
 * The app's start: makes the SDK's service locator, registers the upgrade receiver and starts the
 * SDK with the API key and consent given as the "sdk.apiKey" and "sdk.consent" settings.
 */
class SpeedApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val serviceLocator = AppServiceLocator(this)
        AppServiceLocator.instance = serviceLocator
        AppUpgradedReceiver.UpgradeScheduler.register(this)

        // Without an API key the SDK is not started.
        val apiKey = System.getProperty("sdk.apiKey") ?: return
        InitialiseSdkCommand(serviceLocator, apiKey).run()
        // Consent is set after initialisation; a missing property, or any value other than "true"
        // ignoring case, gives false.
        SetCollectionConsentCommand(serviceLocator, System.getProperty("sdk.consent").toBoolean()).run()
    }
}
