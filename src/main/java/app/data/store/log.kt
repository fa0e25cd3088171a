/*
 * Sends debug and warning messages to Logcat under the one DataStore tag.
 */
package app.data.store

import android.util.Log

internal object log {
    private const val TAG = "DataStore"

    fun d(message: String) {
        Log.d(TAG, message)
    }

    fun w(message: String) {
        Log.w(TAG, message)
    }
}
