package detection

import device.ConnectivityInfo
import java.util.concurrent.ThreadFactory

/**
 * Watches the active network's type on a thread of its own while a test runs.
 */
open class ContinuousNetworkDetector(
    private val connectivityInfo: ConnectivityInfo,
    private val listener: NetworkChangeListener,
    private val threadFactory: ThreadFactory
) {

    private var thread: Thread? = null

    /**
     * Reads the type each second and tells the listener only when it differs from the last one.
     */
    fun start() {
        var lastType = networkType()
        thread = threadFactory.newThread {
            try {
                while (!Thread.currentThread().isInterrupted) {
                    Thread.sleep(POLL_MS)
                    val type = networkType()
                    if (type != lastType) {
                        lastType = type
                        listener.onNetworkChanged(type)
                    }
                }
            } catch (e: InterruptedException) {
                // Stopped.
            }
        }.apply {
            name = "NETWORK-DETECTOR-THREAD"
            start()
        }
    }

    fun stop() {
        thread?.interrupt()
        thread = null
    }

    @Suppress("DEPRECATION")
    private fun networkType(): Int =
        if (connectivityInfo.isConnected()) connectivityInfo.connectivityManager?.activeNetworkInfo?.type ?: -1 else -1

    companion object {
        private const val POLL_MS = 1000L
    }
}
