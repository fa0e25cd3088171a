/*
 * Passes TrafficStats' values through unchanged, so its UNSUPPORTED value of -1 reaches the caller
 * when the device keeps no count.
 */
package usage

import android.net.TrafficStats

/** The bytes one uid (the app's own) has received and sent, as TrafficStats counts them. */
class UidDataUsageReader(private val uid: Int) : DataUsageReader {
    override fun getRxBytes(): Long = TrafficStats.getUidRxBytes(uid)

    override fun getTxBytes(): Long = TrafficStats.getUidTxBytes(uid)
}
