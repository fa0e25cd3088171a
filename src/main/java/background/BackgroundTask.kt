/*
 * Runs on whichever thread executes it; types other than 1 do nothing.
 */
package background

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

/**
 * Work run off the caller's thread; the type picks the work. Type 1 registers the receiver with
 * its filter.
 */
class BackgroundTask(
    private val type: Int,
    private val context: Context,
    private val receiver: BroadcastReceiver,
    private val filter: IntentFilter,
) : Runnable {
    override fun run() {
        when (type) {
            // Registered without a handler, the receiver still gets its broadcasts on the main
            // thread.
            1 -> context.registerReceiver(receiver, filter)
        }
    }
}
