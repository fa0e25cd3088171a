// Stand-in for AndroidX's shrunk androidx.appcompat.widget.q0 (renamed q0_2): only b(), as
// network.ThreadTrafficTagger calls it, handing on to android.net.TrafficStats.
package androidx.appcompat.widget

import android.net.TrafficStats

object q0_2 {
    /** The tag the calling thread's traffic is counted under while tagged. */
    const val THREAD_TAG = 0x5EED

    /** Tags the calling thread's traffic and gives the tag it had before (API 28). */
    @JvmStatic
    fun b(): Int = TrafficStats.getAndSetThreadStatsTag(THREAD_TAG)
}
