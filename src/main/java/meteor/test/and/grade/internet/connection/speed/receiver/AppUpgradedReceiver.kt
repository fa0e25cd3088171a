package meteor.test.and.grade.internet.connection.speed.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import background.BackgroundTask

import java.util.concurrent.Executors

/**
 * The system sends MY_PACKAGE_REPLACED only to the app that was just updated.
 */
class AppUpgradedReceiver : BroadcastReceiver() {
    companion object {
        const val DEFAULT_FLAGS = 0
    }

    override fun onReceive(context: Context, intent: Intent) {
        "android.intent.action.MY_PACKAGE_REPLACED" == intent.action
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
