/*
 * Polls the connectivity manager every 200 ms on a thread from the given factory, comparing the
 * active network and its type with the last pair seen. The volatile thread field is the only stop
 * signal. start installs a new thread, and stop clears the field and interrupts the old thread. A
 * loop ends once it no longer owns the field.
 */
package detection

import device.ConnectivityInfo
import java.util.concurrent.ThreadFactory

/**
 * Watches the active network on a thread of its own while a test runs, and tells the listener
 * each time the network or its type differs from the last one seen.
 */
open class ContinuousNetworkDetector(
    private val connectivityInfo: ConnectivityInfo,
    var listener: NetworkChangeListener?,
    private val threadFactory: ThreadFactory
) {
    /** The polling thread of the current start; null once stopped. */
    @Volatile
    private var thread: Thread? = null

    fun start() {
        // The baseline is read on the caller's thread, so the first report is a change from the
        // state at start.
        var last = networkState()
        val pollThread = threadFactory.newThread {
            try {
                // A later start or a stop replaces this thread, which then ends.
                while (thread === Thread.currentThread()) {
                    Thread.sleep(POLL_INTERVAL_MS)
                    val state = networkState()
                    // Ownership is checked again after the sleep and the read, so a thread that
                    // has been replaced never reports.
                    if (thread === Thread.currentThread() && state != last) {
                        last = state
                        // Only the type reaches the listener, so a switch between two Wi-Fi
                        // networks reports the same type that was already reported.
                        listener?.onNetworkChanged(state.second)
                    }
                }
            } catch (e: InterruptedException) {
                // stopped
            }
        }
        pollThread.name = "NETWORK-DETECTOR-THREAD"
        // The field is set before the thread starts, so the new thread finds itself the owner on
        // its first check.
        thread = pollThread
        pollThread.start()
    }

    fun stop() {
        val pollThread = thread
        // Clearing comes before the interrupt, so a thread that is busy reading rather than
        // sleeping also ends at its next check.
        thread = null
        pollThread?.interrupt()
    }

    /** The active network and its type (ConnectivityManager.TYPE_*, -1 when not connected). */
    @Suppress("DEPRECATION")
    private fun networkState(): Pair<Any?, Int> {
        val manager = connectivityInfo.connectivityManager
        // Not connected, or no network-state permission, gives -1 even when a network object is
        // active.
        val type = if (connectivityInfo.isConnected()) manager?.activeNetworkInfo?.type ?: -1 else -1
        return Pair(manager?.activeNetwork, type)
    }

    companion object {
        const val POLL_INTERVAL_MS = 200L
    }
}
