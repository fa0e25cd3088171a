/*
 * Keeps the time in its own private preferences file under a single key.
 */
package ua

import android.content.Context

/** When this install's device id was made: the first time it is asked for, kept after that. */
object DeviceIdProvider {
    fun getDeviceIdTime(context: Context): Long {
        val preferences = context.getSharedPreferences("sdk_device_id", Context.MODE_PRIVATE)
        // apply writes to disk later but updates the in-memory preferences at once, so getLong
        // reads the new time and its default 0 is not used after this.
        if (!preferences.contains(DEVICE_ID_TIME)) {
            preferences.edit().putLong(DEVICE_ID_TIME, System.currentTimeMillis()).apply()
        }
        return preferences.getLong(DEVICE_ID_TIME, 0)
    }

    private const val DEVICE_ID_TIME = "device_id_time"
}
