package app.data.store

import android.util.Log

/**
 * Debug lines of this package, printed through android.util.Log.
 */
object log {
    private const val TAG = "DataStore"

    fun d(message: String) {
        Log.d(TAG, message)
    }
}
