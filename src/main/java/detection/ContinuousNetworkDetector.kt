package detection

import device.ConnectivityInfo
import java.util.concurrent.ThreadFactory

/**
 * Checks the active network on a thread of its own while started and tells the listener once
 * the network differs from the one active at start.
 */
open class ContinuousNetworkDetector(
    private val connectivityInfo: ConnectivityInfo,
    var listener: Listener?,
    private val threadFactory: ThreadFactory
) {
    /** The polling thread of the current start; null once stopped. */
    @Volatile
    private var thread: Thread? = null

    fun start() {
        val startNetwork = connectivityInfo.connectivityManager?.activeNetwork
        val pollThread = threadFactory.newThread {
            try {
                // A later start or a stop replaces this thread, which then ends.
                while (thread === Thread.currentThread()) {
                    Thread.sleep(POLL_INTERVAL_MS)
                    if (thread === Thread.currentThread() &&
                        connectivityInfo.connectivityManager?.activeNetwork != startNetwork
                    ) {
                        // Reported once per start
                        thread = null
                        listener?.onNetworkChanged()
                    }
                }
            } catch (e: InterruptedException) {
                // stopped
            }
        }
        thread = pollThread
        pollThread.start()
    }

    fun stop() {
        val pollThread = thread
        thread = null
        pollThread?.interrupt()
    }

    interface Listener {
        fun onNetworkChanged()
    }

    companion object {
        const val POLL_INTERVAL_MS = 200L
    }
}
