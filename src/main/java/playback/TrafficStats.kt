/*
 * Measures the bytes the app receives each second for the player: the runnable reads the counter's
 * delta every second and hands it to the handler until the thread is interrupted.
 */
package playback

import android.net.TrafficStats
import android.os.Process
import videoplayer.PlayerTrafficHandler
import java.util.concurrent.ThreadFactory

/**
 * The bytes this app received between two reads. A last reading of 0 means none yet, so the
 * first read only sets the base.
 */
class TrafficStatsCounter(private var lastRxBytes: Long) {

    // TrafficStats gives -1 where it is not supported: then nothing is counted.
    fun read(): Long {
        val rxBytes = TrafficStats.getUidRxBytes(Process.myUid())
        // Example: last 1000, now 1500 gives 500; after a -1 reading the stored base is -1, so
        // later reads also give 0.
        val received = if (lastRxBytes <= 0L || rxBytes < 0L) 0L else rxBytes - lastRxBytes
        lastRxBytes = rxBytes
        return received
    }
}

/**
 * The counter, the handler its readings go to, and the thread that reads it.
 */
class TrafficStatsThread(
    val counter: TrafficStatsCounter,
    val handler: PlayerTrafficHandler,
    val threadFactory: ThreadFactory
) {
    var thread: Thread? = null
}

/**
 * Reads the counter each second until its thread is interrupted.
 */
class TrafficStatsRunnable(private val trafficStatsThread: TrafficStatsThread) : Runnable {

    override fun run() {
        // This first read only sets the base; its result is dropped.
        trafficStatsThread.counter.read()
        try {
            while (!Thread.currentThread().isInterrupted) {
                // An interrupt during sleep throws and ends the loop; one that comes between reads
                // is caught by the loop check.
                Thread.sleep(INTERVAL_MS)
                trafficStatsThread.handler.onTraffic(trafficStatsThread.counter.read())
            }
        } catch (e: InterruptedException) {
            // Stopped with the player.
        }
    }

    companion object {
        private const val INTERVAL_MS = 1000L
    }
}
