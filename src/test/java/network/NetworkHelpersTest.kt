/*
 * Tests ThreadTrafficTagger, which saves a thread's traffic stats tag when tagging and restores it
 * when untagging. Also tests NetworkTypeConfigSelector, which picks a config value by the network
 * type's group.
 */
package network

import android.net.TrafficStats
import android.telephony.TelephonyManager
import config.TestConfig
import device.DeviceSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkHelpersTest {

    @Test
    fun untagRestoresTheTagTakenAtTagTime() {
        val thread = Thread.currentThread()
        TrafficStats.setThreadStatsTag(0x42)
        val tagger = ThreadTrafficTagger(DeviceSdk(35))
        tagger.tagThread(thread)
        TrafficStats.setThreadStatsTag(7)
        // Untagging restores the tag saved at tagging time (0x42), not the 7 set since, and drops
        // the thread's entry.
        tagger.untagThread(thread)
        assertEquals(0x42, TrafficStats.getThreadStatsTag())
        assertTrue(tagger.threadTags.isEmpty())
        // Below the minimum SDK nothing is stored.
        val old = ThreadTrafficTagger(DeviceSdk(23))
        old.tagThread(thread)
        assertTrue(old.threadTags.isEmpty())
    }

    @Test
    fun picksTheValueOfTheNetworkGroup() {
        val config = TestConfig(0, 1, 2, 3, 4, 5)
        val types = listOf(TelephonyManager.NETWORK_TYPE_UNKNOWN, TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_UMTS,
            TelephonyManager.NETWORK_TYPE_HSPAP, TelephonyManager.NETWORK_TYPE_NR)
        // Each type picks the config value at its own position, from 0 for an unknown type to 5
        // for NR.
        assertEquals(listOf(0, 1, 2, 3, 4, 5), types.map { NetworkTypeConfigSelector.valueForNetworkType(it, config) })
    }
}
