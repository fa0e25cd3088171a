package meteor.test.and.grade.internet.connection.speed.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import background.BackgroundTask
import commands.MigrateLegacyDatabaseCommand
import i8.AppServiceLocator

import java.util.concurrent.Executors

/**
 * The system sends MY_PACKAGE_REPLACED only to the app that was just updated.
 */
class AppUpgradedReceiver : BroadcastReceiver() {
    companion object {
        const val DEFAULT_FLAGS = 0
    }

    // After an upgrade the legacy database's values are carried over to the SDK's store.
    override fun onReceive(context: Context, intent: Intent) {
        if ("android.intent.action.MY_PACKAGE_REPLACED" == intent.action) {
            MigrateLegacyDatabaseCommand(AppServiceLocator.instance).run()
        }
    }

    object UpgradeScheduler {
        // Hands the receiver and its filter to a background task
        @JvmStatic
        fun register(context: Context) {
            val receiver = AppUpgradedReceiver()
            val filter = IntentFilter().apply {
                addAction("android.intent.action.MY_PACKAGE_REPLACED")
            }
            // A new cached pool is created on each call, so registration happens off the caller's
            // thread.
            Executors.newCachedThreadPool().execute(BackgroundTask(1, context, receiver, filter))
        }
    }
}
