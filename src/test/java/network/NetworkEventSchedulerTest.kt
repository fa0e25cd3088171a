/*
 * Checks that NetworkEventScheduler debounces per event type, and that a WifiNetworkTrigger fed by
 * it notifies its observers only after the scheduler's delay. Each event schedules work on the
 * executor after timeoutMillis. A new event of the same type cancels the pending future, so only
 * the last event of a burst fires.
 */
package network

import app.data.store.WifiNetworkTrigger
import app.trigger.TriggerType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import networktype.NetworkType
import repository.NetworkStateRepository
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class NetworkEventSchedulerTest {
    @Test
    fun debouncesPerEventTypeAndFiresTheWifiTriggerAfterTheDelay() {
        val executor = ThreadPoolExecutor(3, 3, 1, TimeUnit.SECONDS, LinkedBlockingQueue())
        val scheduler = NetworkEventScheduler(executor)
        val trigger = WifiNetworkTrigger(object : NetworkStateRepository {
            override fun getNetworkType() = -1
            override fun getNetworkGeneration() = NetworkType.UNKNOWN
        }, scheduler)
        val firedAt = mutableListOf<Long>()
        // Two firings are expected, from the surviving Wi-Fi event and from the cellular event;
        // the cancelled first event adds none.
        val fired = CountDownLatch(2)
        trigger.addObserver {
            assertEquals(TriggerType.WIFI_ON_OFF_TRIGGER, it.triggerType)
            synchronized(firedAt) { firedAt += System.nanoTime() }
            fired.countDown()
        }

        val start = System.nanoTime()
        scheduler.onEvent(LongRunningPipeline.WIFI_ON_OFF)
        val first = scheduler.wifiOnOffFuture!!
        scheduler.onEvent(LongRunningPipeline.WIFI_ON_OFF)
        scheduler.onEvent(LongRunningPipeline.CELLULAR_CONNECTED_STATE_UPDATED)
        // The second Wi-Fi event cancels the first; the cellular event, of another type, cancels none.
        assertTrue(first.isCancelled)
        assertFalse(scheduler.wifiOnOffFuture!!.isCancelled)

        assertTrue(fired.await(10, TimeUnit.SECONDS))
        // The extra wait gives a cancelled firing time to show up, so a count of 2 shows it never
        // ran.
        Thread.sleep(300)
        executor.shutdownNow()
        synchronized(firedAt) {
            assertEquals(2, firedAt.size)
            // Every firing comes at least timeoutMillis after the first event was sent.
            assertTrue(firedAt.all { it - start >= TimeUnit.MILLISECONDS.toNanos(scheduler.timeoutMillis) })
        }
    }
}
