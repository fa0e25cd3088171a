/*
 * Delays a network-change notice by the scheduler's timeout and drops it if interrupted while
 * waiting.
 */
package runner

import network.LongRunningPipeline
import network.NetworkEventScheduler

/**
 * Waits out the scheduler's delay, then tells the scheduler's listener. A newer event of the same
 * type cancels this one during the wait, so only the last of a burst gets through. [kind] is the
 * runnable's kind; the network scheduler's, 4, is the only one.
 */
class EventRunnable(
    val kind: Int,
    val event: LongRunningPipeline,
    private val scheduler: NetworkEventScheduler,
) : Runnable {
    override fun run() {
        try {
            // The timeout is read when the wait starts; a later change doesn't stretch it.
            Thread.sleep(scheduler.timeoutMillis)
        } catch (e: InterruptedException) {
            // Cancelled by a newer event of this type.
            return
        }
        // With no listener set, the settled event is dropped.
        scheduler.listener?.onNetworkChange()
    }
}
