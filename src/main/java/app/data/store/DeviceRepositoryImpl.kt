package app.data.store

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager

/**
 * The device's battery level, followed through the battery broadcasts from creation until release.
 */
class DeviceRepositoryImpl(private val context: Context) {
    // -1 until the first battery broadcast.
    @Volatile
    var batteryLevel = -1
        private set

    private var receiver: BroadcastReceiver? = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        }
    }.also { context.registerReceiver(it, IntentFilter(Intent.ACTION_BATTERY_CHANGED)) }

    @Synchronized
    fun release() {
        receiver?.let(context::unregisterReceiver)
        receiver = null
    }
}
