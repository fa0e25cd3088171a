/*
 * Tests how task data usage is split between foreground and background, and which fields make two
 * TaskNetworkStatsCollector instances equal. The collector reads the network type from Telephony
 * once, when it is built. Its equals and hashCode cover the connection type, foregroundStartBytes,
 * backgroundEndBytes and the usage reader.
 */
package datausage

import android.telephony.TelephonyManager
import datetime.DateTimeRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import repository.NetworkStateRepositoryImpl
import telephony.Telephony
import usage.DataUsageReader
import usage.UidDataUsageReader

@RunWith(RobolectricTestRunner::class)
class DataUsageTest {

    @Test
    fun splitsUsageBetweenForegroundAndBackground() {
        // With the flag true, all 500 bytes count as background; with it false, all count as
        // foreground. So the pairs are (0, 500) and then (500, 0).
        val split = listOf(true, false).map {
            TaskDataUsage.foregroundUsage("speed", it, 500) to TaskDataUsage.backgroundUsage("speed", it, 500)
        }
        assertEquals(listOf(0L to 500L, 500L to 0L), split)
        // The SDK's own "core" usage counts to neither side.
        assertEquals(0L, TaskDataUsage.foregroundUsage("core", false, 500))
        assertEquals(0L, TaskDataUsage.backgroundUsage("core", true, 500))
    }

    @Test
    fun collectorKeepsConnectionTypeAndComparesNamedFields() {
        val manager = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java)!!
        shadowOf(manager).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        val reader = UidDataUsageReader(1)
        val clock = DateTimeRepository()
        fun collector(usageReader: DataUsageReader = reader) = TaskNetworkStatsCollector(
            Telephony(manager), usageReader, clock, NetworkStateRepositoryImpl(RuntimeEnvironment.getApplication()), "speed", true, 13, false)

        val first = collector()
        // The type is read at construction, so the first collector keeps LTE after the manager
        // switches to NR.
        shadowOf(manager).setDataNetworkType(TelephonyManager.NETWORK_TYPE_NR)
        val second = collector()
        assertEquals(TelephonyManager.NETWORK_TYPE_LTE, first.networkConnectionType)
        assertNotEquals(first, second)

        // Other Telephony and NetworkStateRepository, foregroundEndBytes and backgroundStartBytes
        // leave the collectors equal.
        second.networkConnectionType = TelephonyManager.NETWORK_TYPE_LTE
        second.foregroundEndBytes = 5
        second.backgroundStartBytes = 7
        assertEquals(first, second)
        assertEquals(first.hashCode(), second.hashCode())

        second.foregroundStartBytes = 1
        assertNotEquals(first, second)
        second.foregroundStartBytes = -1
        second.backgroundEndBytes = 1
        assertNotEquals(first, second)
        // A new reader built with the same argument still makes the collectors unequal.
        assertNotEquals(first, collector(UidDataUsageReader(1)))
    }
}
